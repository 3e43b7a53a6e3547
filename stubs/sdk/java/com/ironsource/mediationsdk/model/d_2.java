// Stand-in for IronSource's internal ad data (com.ironsource.mediationsdk.model.d_2), which no registry serves: only a field type of com.ironsource.sdk.g.d_2.
package com.ironsource.mediationsdk.model;

public class d_2 {
}
