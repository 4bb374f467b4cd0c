/*
 * Declares an empty class with no fields or methods.
 */
package com.obrolix.epg.listener;

public class ClickListener {}
