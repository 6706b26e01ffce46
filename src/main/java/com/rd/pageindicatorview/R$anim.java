/*
 * Empty final class with no members.
 */
package com.rd.pageindicatorview;

public final class R$anim {}
