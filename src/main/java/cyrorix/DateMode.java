package cyrorix;

/** How a date or time column is kept in the database: as text, as a date, or as a date-time read as text. */
public enum DateMode {
	DATE_TO_SQLCHAR, DATE_TO_DATE, DATETIME_TO_CHAR, DATETIME4_TO_CHAR
}
