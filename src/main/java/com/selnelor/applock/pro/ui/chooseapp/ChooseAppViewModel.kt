/*
 * Scans installed packages and hands the result to the screen through two subjects. getApps raises
 * the loading flag and runs getAppList when the deferred chain is subscribed. It then emits the
 * lists and lowers the flag. The subjects keep no value, so a subscriber that attaches after
 * getApps misses anything already sent. The class returns itself as both its input and its output.
 */
package com.selnelor.applock.pro.ui.chooseapp

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.core.BaseViewModel
import com.utils.SchedulerProvider
import com.selnelor.applock.pro.AppLockProApplication
import com.selnelor.applock.pro.data.DataManager
import com.selnelor.applock.pro.data.model.AppListModel
import com.selnelor.applock.pro.utils.KUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.text.Collator

class ChooseAppViewModel(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : BaseViewModel<ChooseAppInput,
        ChooseAppOutput,
        DataManager>(dataManager, schedulerProvider), ChooseAppInput, ChooseAppOutput {

    override fun getInput(): ChooseAppInput {
        return this
    }

    override fun getOutput(): ChooseAppOutput {
        return this
    }

    override val appLists: PublishSubject<ComLockInfo> = PublishSubject.create()

    override val isLoading: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Each app that includeApp accepts goes into allApp and into exactly one of systemApp or
     * userApp. Each entry is a new AppInfo built with the app's index in the installed list.
     */
    private fun getAppList(): Observable<ComLockInfo> {
        val pm = AppLockProApplication.instance.packageManager
        val launcherPackages = KUtil.getLauncherPackages(pm)
        val applications = pm.getInstalledApplications(0)
        val comLockInfo = ComLockInfo(mutableListOf(), mutableListOf(), mutableListOf())
        for (i in applications.indices) {
            val applicationInfo = applications[i]
            val packageName = applicationInfo.packageName
            if (includeApp(pm, packageName, launcherPackages)) {
                comLockInfo.allApp.add(AppListModel.AppInfo(i, applicationInfo, pm))
                // Infix and binds tighter than the comparison, so this tests whether the system
                // bit is set in flags.
                if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0){
                    comLockInfo.systemApp.add(AppListModel.AppInfo(i, applicationInfo, pm))
                }else{
                    comLockInfo.userApp.add(AppListModel.AppInfo(i, applicationInfo, pm))
                }
            }
        }
        // Both lists are sorted by the default locale's collation, while allApp keeps
        // installed-list order.
        val collator = Collator.getInstance()
        comLockInfo.systemApp.sortWith(Comparator { left, right -> collator.compare(left.name, right.name) })
        comLockInfo.userApp.sortWith(Comparator { left, right -> collator.compare(left.name, right.name) })
        return Observable.just(comLockInfo)
    }

    // Skips this app and launchers; keeps the package installer and apps with a launch intent
    private fun includeApp(pm: PackageManager, packageName: String, launcherPackages: List<String>): Boolean {
        // matches must fit the whole name, so a name that only contains an installer name fails
        // this test.
        return (packageName != "com.selnelor.applock.pro" &&
                !launcherPackages.contains(packageName) &&
                (packageName.matches("com.(google.)?android.packageinstaller".toRegex()) ||
                        pm.getLaunchIntentForPackage(packageName) != null))
    }


    /**
     * Sends true before the scan and false on both success and error, so the dialog always closes.
     * The scan runs on the IO thread once subscribed. On error no list is emitted.
     */
    fun getApps(): Disposable {
        isLoading.onNext(true)
        // defer postpones the scan until subscribe, so it runs under the composed schedulers
        // rather than on the calling thread.
        return Observable.defer { getAppList() }
            .compose(getSchedulerProvider().ioToMainObservableScheduler())
            .subscribe({
                appLists.onNext(it)
                isLoading.onNext(false)
            }, {
                isLoading.onNext(false)
                it.printStackTrace()
            })
    }
}
