package com.tornelia.icedroidplus.core.utility.listeners;

/**
 * Implemented by an activity whose fragments change the fragment it shows.
 */
public interface ChangeFragmentListener {
}
