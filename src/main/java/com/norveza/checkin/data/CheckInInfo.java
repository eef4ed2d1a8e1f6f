package com.norveza.checkin.data;

/**
 * The user's check-in state, as the shelf data holder keeps it (no caller reads its fields yet).
 */
public class CheckInInfo {
}
