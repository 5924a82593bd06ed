package com.selnelor.applock.pro.service

import android.app.Service
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.IBinder
import com.utils.LogUtil
import com.selnelor.applock.pro.utils.pathFileImageDefault
import java.io.File

/**
 * Takes one photo with the front camera, with no preview on screen, saves it as a JPEG in
 * pathFileImageDefault() and stops.
 */
@Suppress("DEPRECATION")
class CaptureService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        takePhoto()
        return START_NOT_STICKY
    }

    private fun frontCameraId(): Int? = (0 until Camera.getNumberOfCameras()).firstOrNull {
        Camera.CameraInfo().apply { Camera.getCameraInfo(it, this) }.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
    }

    private fun takePhoto() {
        val id = frontCameraId() ?: return stopSelf()
        var camera: Camera? = null
        try {
            camera = Camera.open(id)
            camera.setPreviewTexture(SurfaceTexture(0))
            camera.startPreview()
            camera.takePicture(null, null) { data, taken ->
                save(data)
                taken.release()
                stopSelf()
            }
        } catch (e: Exception) {
            LogUtil.error("CaptureService", e.toString())
            camera?.release()
            stopSelf()
        }
    }

    private fun save(data: ByteArray) {
        val folder = File(pathFileImageDefault())
        folder.mkdirs()
        File(folder, "intruder_${System.currentTimeMillis()}.jpg").writeBytes(data)
    }
}
