/*
 * Checks a date held in an attribute map against a fixed or today-relative date taken from a rule
 * such as "d>=:" followed by a date. IAmCondition parses the rule into an operator and a date, or
 * returns null so the factory can try another type. Meets looks up the lowercased key and reads
 * the stored value as a day-month-year or month-year date, then compareWithDate applies the
 * operator. A stored value that parses as neither form makes the condition fail.
 */
package rpl.android.cardrendertransform.conditions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DateCondition implements IConditionMeets {
    private String key;
    private String operator;
    private Date date;

    public DateCondition(String key, Date inDate, String operator) {
        this.key = key;
        this.date = inDate;
        this.operator = operator;
    }

    /**
     * Rules shorter than eight characters are rejected, which still admits "d=:today", the
     * shortest usable form.
     */
    public static IConditionMeets IAmCondition(String key, String condition) {
        if (condition == null || condition.length() < 8)
            return null;
        if (condition.startsWith("d=:") == false && condition.startsWith("d>:") == false && condition.startsWith("d<:") == false && condition.startsWith("d<=:") == false && condition.startsWith("d>=:") == false) {

            return null;
        }
        // A colon at index 2 marks a one-character operator, otherwise the operator has two
        // characters. For example, "d<=:" gives operatorSize 3, operator "<=", and date text
        // starting at index 4.
        int operatorSize = condition.charAt(2) == ':' ? 2:3;
        String operator = condition.substring(1, operatorSize);
        condition = condition.substring(condition.charAt(2) == ':' ? 3 : 4);
        Date date = null;
        try {
            // Date text is parsed in English so that month names like "Mar" work in any device
            // locale.
            date = (new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)).parse(condition);
        } catch(Exception e) {
            //we are looking for todays date
            if (condition.toLowerCase().startsWith("today") == false)
                return null;
            //check if we are exactly at today
            if (condition.toLowerCase().equals("today"))
                return new DateCondition(key, new Date(), operator);
            //looking for today with an aditional date + or -
            if (condition.length() < 7)
                return null;
            // After "today", index 5 holds the sign and the rest is the day count. So "today-30"
            // moves the current date back thirty days, while "today*3" or a non-numeric count
            // gives null.
            char operation = condition.charAt(5);
            String dateCount = condition.substring(6);
            try {
                int value = Integer.parseInt(dateCount);
                Calendar calendar = Calendar.getInstance();
                if (operation == '+')
                    calendar.add(Calendar.DAY_OF_YEAR,value);
                else if (operation == '-')
                    calendar.add(Calendar.DAY_OF_YEAR,value * -1);
                else return null;
                // The resulting date keeps the current time of day, as plain "today" does.
                return new DateCondition(key,calendar.getTime(),operator);
            } catch (Exception e2) {return null;}
        }
        return new DateCondition(key,date,operator);
    }

    /**
     * Tries the full day-month-year form first, then falls back to parseMonthYear for values like
     * a month name and year.
     */
    private boolean matchesDateString(String dateString) {
        //dateString = "dd-MMM-yyyy" or "MMM yyyy"
        SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date compareDate = null;
        try {
            compareDate = format1.parse(dateString);
        } catch (Exception e) {
            compareDate = null;
        }
        if (compareDate == null) {
            compareDate = parseMonthYear(dateString);
        }
        return compareDate == null ? false:compareWithDate(compareDate);
    }

    /**
     * The operator reads as "stored value compared to the rule date": ">" holds when the rule date
     * is earlier than the stored one, so "d>:today" is true for stored dates after the moment the
     * rule was built. "=" needs both timestamps equal to the millisecond, and any other operator
     * gives false.
     */
    private boolean compareWithDate(Date compareDate) {
        switch (operator) {
            case "=":
                return this.date.compareTo(compareDate) == 0;
            case ">":
                return this.date.compareTo(compareDate) < 0;
            case "<":
                return this.date.compareTo(compareDate) > 0;
            case "<=":
                return this.date.compareTo(compareDate) >= 0;
            case ">=":
                return this.date.compareTo(compareDate) <= 0;
        }
        return false;
    }

    /**
     * Takes the last four characters as the year and everything before the fifth-last character as
     * the month, without checking the separator. So "Sep" followed by a space and a four-digit
     * year gives the first of September of that year. Month names match case-insensitively in
     * short or full English form, and anything else gives null.
     */
    private Date parseMonthYear(String value) {
        if (value == null || value.length() < 7)
            return null;
        String month = value.substring(0,value.length() - 5);
        String year = value.substring(value.length() - 4);

        int iYear;
        try {
            iYear = Integer.parseInt(year);
        } catch (NumberFormatException e) {
            return null;
        }
        // The calendar starts at the current instant and set changes only year, month and day, so
        // the returned date keeps the current time of day.
        Calendar calendar = Calendar.getInstance();
        switch (month.toLowerCase()) {
            case "jan":
            case "january":
                calendar.set(iYear,Calendar.JANUARY,1);
                break;
            case "feb":
            case "february":
                calendar.set(iYear,Calendar.FEBRUARY,1);
                break;
            case "mar":
            case "march":
                calendar.set(iYear,Calendar.MARCH,1);
                break;
            case "apr":
            case "april":
                calendar.set(iYear,Calendar.APRIL,1);
                break;
            case "may":
                calendar.set(iYear,Calendar.MAY,1);
                break;
            case "jun":
            case "june":
                calendar.set(iYear,Calendar.JUNE,1);
                break;
            case "jul":
            case "july":
                calendar.set(iYear,Calendar.JULY,1);
                break;
            case "aug":
            case "august":
                calendar.set(iYear,Calendar.AUGUST,1);
                break;
            case "september":
            case "sep":
                calendar.set(iYear,Calendar.SEPTEMBER,1);
                break;
            case "october":
            case "oct":
                calendar.set(iYear,Calendar.OCTOBER,1);
                break;
            case "nov":
            case "november":
                calendar.set(iYear,Calendar.NOVEMBER,1);
                break;
            case "dec":
            case "december":
                calendar.set(iYear,Calendar.DECEMBER,1);
                break;
            default:
                return null;
        }
        Date out = calendar.getTime();
        return out;

    }

    /**
     * A blank key, a null map or a missing lowercased key makes the condition fail instead of
     * throwing.
     */
    @Override
    public boolean Meets(HashMap<String, String> inMap) {
        if (StringUtils.isBlank(key) || inMap == null)
            return false;
        if (inMap.containsKey(key.toLowerCase()) == false)
            return false;
        return matchesDateString(inMap.get(key.toLowerCase()));
    }
}
