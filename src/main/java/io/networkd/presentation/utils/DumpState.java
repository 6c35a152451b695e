package io.networkd.presentation.utils;

import android.app.Activity;

import io.networkd.presentation.fragments.SampleFragment;

public class DumpState {

    public static void dumpState(Activity context, SampleFragment.DeviceListAdapter adapter) {
    }
}
