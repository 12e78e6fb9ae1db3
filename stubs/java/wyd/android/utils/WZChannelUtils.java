package wyd.android.utils;

import wyd.adapter.WydExtenderBase;

/** Stand-in for the wyd SDK's channel helper: keeps the game's activity (setActivity) like the other SDK parts. */
public class WZChannelUtils extends WydExtenderBase {
}
