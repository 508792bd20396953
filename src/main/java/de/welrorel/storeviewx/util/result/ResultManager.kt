package de.welrorel.storeviewx.util.result

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Holds the final result of the module; StoreViewXActivity observes it, hands it to the caller and
 * finishes.
 */
class ResultManager {

    private val _result = MutableLiveData<ActivityResult>()
    val result: LiveData<ActivityResult> get() = _result

    fun setResult(resultCode: Int, resultData: Intent) {
        _result.value = ActivityResult(resultCode, resultData)
    }
}
