/*
 * Marker annotation kept at runtime, so it can be read by reflection.
 */
package com.FendaRen.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HomeNav
{
}
