/*
 * Adds nothing to ErrorResponse; only the inherited failure response is carried.
 */
package uk.co.galravo.homebaseapp.model;

public class GetDetailsResponse extends ErrorResponse {
}
