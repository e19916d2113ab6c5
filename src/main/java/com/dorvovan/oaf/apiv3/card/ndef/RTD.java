package com.dorvovan.oaf.apiv3.card.ndef;

/**
 * A record type definition held by T4T; nothing reads it.
 */
class RTD {
}
