/*
 * A User subtype that adds no fields or methods, so it carries exactly User's data.
 */
package com.Valrerel.Carry_S.model;

public class Driver extends User {
}
