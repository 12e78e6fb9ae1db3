package wyd.android.utils;

import wyd.adapter.WydExtenderBase;

/** Stand-in for the wyd SDK's device info helper: keeps the game's activity (setActivity) like the other SDK parts. */
public class DeviceInfo extends WydExtenderBase {
}
