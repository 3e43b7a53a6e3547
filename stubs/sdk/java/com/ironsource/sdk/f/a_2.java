// Stand-in for IronSource's internal state (com.ironsource.sdk.f.a_2), which no registry serves: only a field type of com.ironsource.sdk.g.d_2.
package com.ironsource.sdk.f;

public class a_2 {
}
