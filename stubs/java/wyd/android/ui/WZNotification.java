package wyd.android.ui;

import wyd.adapter.WydExtenderBase;

/** Stand-in for the wyd SDK's notification helper: keeps the game's activity (setActivity) like the other SDK parts. */
public class WZNotification extends WydExtenderBase {
}
