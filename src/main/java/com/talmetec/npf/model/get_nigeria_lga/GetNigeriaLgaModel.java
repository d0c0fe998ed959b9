/*
 * Declares no fields or methods of its own, so an instance carries no data.
 */
package com.talmetec.npf.model.get_nigeria_lga;

public class GetNigeriaLgaModel {
}
