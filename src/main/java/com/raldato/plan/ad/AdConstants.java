/*
 * Empty final class: declares no members and cannot be subclassed.
 */
package com.raldato.plan.ad;

public final class AdConstants {
}
