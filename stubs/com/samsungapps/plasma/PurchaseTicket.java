// Stand-in for Samsung Apps in-app purchase library (com.samsungapps.plasma), which is not
// available as a class-path jar: the ticket of a started purchase (a type only here).
package com.samsungapps.plasma;

public class PurchaseTicket {
}
