/*
 * Declares the public class SVault, which has no fields or methods.
 */
package com.zalrera.movies;

public class SVault {

}
