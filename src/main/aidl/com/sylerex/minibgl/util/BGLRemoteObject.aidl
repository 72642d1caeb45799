package com.sylerex.minibgl.util;

parcelable BGLRemoteObject;
