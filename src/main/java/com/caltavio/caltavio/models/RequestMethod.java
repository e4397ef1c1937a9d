/*
 * The two HTTP verbs that RestClient.Execute supports; name() becomes the request method.
 */
package com.caltavio.caltavio.models;

public enum RequestMethod {
    GET,
    POST
}
