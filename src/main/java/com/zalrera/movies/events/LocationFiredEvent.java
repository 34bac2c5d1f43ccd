package com.zalrera.movies.events;

/**
 * Posted when a location request has fired.
 * 
 */
public class LocationFiredEvent {

}
