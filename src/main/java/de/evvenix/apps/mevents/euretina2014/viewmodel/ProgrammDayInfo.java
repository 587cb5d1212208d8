/*
 * Public-field holder for a day's start date, its string form and its session count.
 */
package de.evvenix.apps.mevents.euretina2014.viewmodel;

import java.util.Date;

public class ProgrammDayInfo {

    public Date startDate;
    public String startDateString;
    public int totalSessions;
}
