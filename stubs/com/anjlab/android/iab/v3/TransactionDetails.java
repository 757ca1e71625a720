// Stand-in for the in-app billing library's TransactionDetails (a billing service, not rebuilt
// here): the details of a purchase, of which the app reads nothing.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
