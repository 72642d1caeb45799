package com.sylerex.minibgl.util.widget;

parcelable BGLWidgetProviderInfo;
