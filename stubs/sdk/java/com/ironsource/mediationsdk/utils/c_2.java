// Stand-in for IronSource's internal logger (com.ironsource.mediationsdk.utils.c_2), which no registry serves: only a field type of com.ironsource.sdk.g.d_2.
package com.ironsource.mediationsdk.utils;

public class c_2 {
}
