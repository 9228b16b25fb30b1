/*
 * Holds the backend's sleep aids and the chosen sleep for every screen that shares this ViewModel.
 * The aid entries are requested lazily, while the selection is a separate LiveData set through
 * selectSleep.
 */
package com.obvetix.radiolikemee.ui.fragments.sleep

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.regiocastapi.model.ApiError
import com.obvetix.regiocastapi.model.SleepAids
import com.obvetix.regiocastapi.model.SleepAidsEntry

/**
 * The activity's sleep state: the sleep aids from the backend (loaded once, on first use) and the
 * sleep chosen on the timer or sounds screens.
 */
class SleepViewModel(application: Application) : AndroidViewModel(application) {

    private val selectedSleep = MutableLiveData<SleepData?>()

    /**
     * The request is sent on the first call to getSleepAidsEntries. The LiveData is returned at
     * once, so observers get a value only once the answer arrives.
     */
    private val sleepAidsEntries: MutableLiveData<List<SleepAidsEntry>> by lazy {
        MutableLiveData<List<SleepAidsEntry>>().also { entries ->
            ApiManager.obtain(application).loadSleepAids(object : ResponseCallback<SleepAids> {
                override fun onSuccess(response: SleepAids, error: ApiError?) {
                    // A missing entry list becomes an empty list, so observers never receive null.
                    entries.value = response.entries ?: emptyList()
                }

                // On an error or failure the LiveData stays unset. Because the lazy value already
                // exists, the request is not sent again.
                override fun onError(status: Int, message: String?) {
                }

                override fun onFailure(message: String?) {
                }
            })
        }
    }

    fun getSleepAidsEntries(): LiveData<List<SleepAidsEntry>> = sleepAidsEntries

    fun getSelectedSleep(): LiveData<SleepData?> = selectedSleep

    fun selectSleep(sleep: SleepData?) {
        selectedSleep.value = sleep
    }
}
