package wyd.android.utils;

import wyd.adapter.WydExtenderBase;

/** Stand-in for the wyd SDK's screenshot helper: keeps the game's activity (setActivity) like the other SDK parts. */
public class WYDSnapshotScreen extends WydExtenderBase {
}
