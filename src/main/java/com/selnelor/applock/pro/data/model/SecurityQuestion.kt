package com.selnelor.applock.pro.data.model

import com.google.gson.annotations.Expose

/** The chosen question's id (from question_bank_id) and the answer, lower-cased and trimmed. */
class SecurityQuestion {
    @Expose
    var questionId: String = "-1"

    @Expose
    var answer: String = ""
}
