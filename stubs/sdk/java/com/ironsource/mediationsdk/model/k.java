// Stand-in for IronSource's internal provider settings (com.ironsource.mediationsdk.model.k), which no registry serves: only a field type of com.ironsource.sdk.g.d_2.
package com.ironsource.mediationsdk.model;

public class k {
}
