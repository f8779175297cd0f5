package com.tornelia.icedroidplus.core.utility.listeners;

/**
 * Implemented by an activity that hosts the phone's stack of menu fragments.
 */
public interface PhoneFragmentStackListener {
}
