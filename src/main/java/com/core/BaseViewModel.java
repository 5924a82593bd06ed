package com.core;

import androidx.lifecycle.ViewModel;

import com.utils.SchedulerProvider;

/**
 * Base of the screens' view models: I and O are the input and output contracts, D the data source.
 * Written in Java so Kotlin callers can use both getInput() and input.
 */
public abstract class BaseViewModel<I, O, D> extends ViewModel {
    private final D dataManager;
    private final SchedulerProvider schedulerProvider;

    public BaseViewModel(D dataManager, SchedulerProvider schedulerProvider) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
    }

    public abstract I getInput();

    public abstract O getOutput();

    public D getDataManager() {
        return dataManager;
    }

    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }
}
