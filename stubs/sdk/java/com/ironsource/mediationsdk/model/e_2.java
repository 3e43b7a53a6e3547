// Stand-in for IronSource's internal ad unit (com.ironsource.mediationsdk.model.e_2), which no registry serves: only a field type of com.ironsource.sdk.g.d_2.
package com.ironsource.mediationsdk.model;

public class e_2 {
}
