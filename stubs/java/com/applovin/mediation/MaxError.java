// Stand-in for AppLovin MAX (com.applovin.mediation.MaxError): the error a load reports.
package com.applovin.mediation;

public interface MaxError {

    String getMessage();
}
