package com.seldenix.ssp.ad.event;

public enum LoseReasonEnum {
}
