/*
 * Lists three time ranges, from the last 12 hours to the last 30 days, as enum constants.
 */
package com.brinonix.homesys.view;

enum TRVStatus {
	last_12hours, last_7days, last_30days
}
