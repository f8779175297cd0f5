package com.tornelia.icedroidplus.core.domain;

/**
 * A main menu shown as a card: in the carousel or as a checkerboard row.
 */
public class CardMenu extends GenericMenu {
}
