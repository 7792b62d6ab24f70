/*
 * A static initializer checks once whether java.sql.Date can be loaded and stores the answer in
 * sqlAvailable. If it can, the fields hold type captures for java.sql.Date and Timestamp plus the
 * three adapter factories. If not, every one of them is null, so callers must check sqlAvailable
 * before using any.
 */
package sqltypes;

import com.google.gson.TypeAdapterFactory;
import dates.TypeCapture;

import java.sql.Date;
import java.sql.Timestamp;

public final class SqlTypes
{
    public static final boolean sqlAvailable;
    public static TypeCapture<? extends java.util.Date> sqlDateType;
    public static TypeCapture<? extends java.util.Date> sqlTimestampType;
    public static TypeAdapterFactory sqlDateAdapterFactory;
    public static TypeAdapterFactory sqlTimeAdapterFactory;
    public static TypeAdapterFactory sqlTimestampAdapterFactory;

    static {
        boolean available = false;

        try {
            // A ClassNotFoundException here only leaves available false; no other failure is
            // handled.
            Class.forName( "java.sql.Date" );
            available = true;
        }
        catch( ClassNotFoundException e ) {
            // ignore; leave available false
        }

        sqlAvailable = available;

        if( sqlAvailable ) {
            // The captures are anonymous subclasses; the {} creates each one.
            sqlDateType = new TypeCapture<Date>( Date.class ){};
            sqlTimestampType = new TypeCapture<Timestamp>( Timestamp.class ){};
            sqlDateAdapterFactory = SqlDateTypeAdapter.FACTORY;
            sqlTimeAdapterFactory = SqlTimeTypeAdapter.FACTORY;
            sqlTimestampAdapterFactory = SqlTimestampTypeAdapter.FACTORY;
        }
        else {
            sqlDateType = null;
            sqlTimestampType = null;
            sqlDateAdapterFactory = null;
            sqlTimeAdapterFactory = null;
            sqlTimestampAdapterFactory = null;
        }
    }
}
