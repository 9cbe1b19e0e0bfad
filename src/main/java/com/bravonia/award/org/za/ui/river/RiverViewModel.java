/*
 * Holds one fixed text in a MutableLiveData and exposes it to observers only as read-only LiveData
 * through getText.
 */
package com.bravonia.award.org.za.ui.river;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class RiverViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public RiverViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
