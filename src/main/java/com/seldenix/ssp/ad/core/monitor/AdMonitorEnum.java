/*
 * Because the reported event name is the constant's name, renaming any constant, UNKNOW included,
 * changes what is sent.
 */
package com.seldenix.ssp.ad.core.monitor;

/**
 * Tracking event types; name() is the event name sent with each report.
 */
public enum AdMonitorEnum {
  UNKNOW,
  PA,
  CA,
  LURL,
  NURL,
  LDPCA,
  LE_VIDEO_START,
  LE_VIDEO_QUARTILE,
  LE_VIDEO_HALF,
  LE_VIDEO_THIRD_QUARTILE,
  LE_VIDEO_FINISH,
  LE_VIDEO_MUTE,
  LE_VIDEO_UNMUTE,
  LE_VIDEO_SKIP,
  LE_VIDEO_ERROR,
  LE_DP_FINISH,
  LE_DOWN_START,
  LE_DOWN_FINISH,
  LE_DP_READY,
  LE_DP_FAIL,
  LE_INSTALL_START,
  LE_INSTALL_ACTION,
  LE_PAUSE,
  LE_INSTALL_COMP,
  LE_INSTALL_ERROR,
  LE_SKIP,
  LE_REPLAY,
  LE_READY
}
