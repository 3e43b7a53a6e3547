// Stand-in for the MitaVio mediation SDK, which no registry serves: one ad network instance taking part in an auction.
package com.mitavio.sdk.utils.model;

public class BaseInstance {
}
