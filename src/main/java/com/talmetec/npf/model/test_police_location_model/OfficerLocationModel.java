/*
 * Declares no members of its own, so instances carry no data.
 */
package com.talmetec.npf.model.test_police_location_model;

public class OfficerLocationModel {
}
