/*
 * Reads and writes java.sql.Time for Gson as 12-hour text with seconds and an AM/PM marker
 * ("hh:mm:ss a"), in the default locale and time zone. The factory matches only the exact Time
 * class. Each adapter's SimpleDateFormat is guarded by synchronizing on the adapter, and JSON null
 * maps to null.
 */
package sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlTimeTypeAdapter
    extends TypeAdapter<Time>
{
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory()
    {
        @SuppressWarnings( "unchecked" )
        @Override
        public <T> TypeAdapter<T> create( Gson g, TypeToken<T> t )
        {
            return ( t.getRawType() == Time.class )
                ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
        }
    };

    private final DateFormat format = new SimpleDateFormat( "hh:mm:ss a" );

    private SqlTimeTypeAdapter()
    {
    }

    @Override
    public void write( JsonWriter out, Time value ) throws IOException
    {
        if( value == null ) {
            out.nullValue();
        }
        else {
            String t;

            synchronized( this ) {
                t = format.format( value );
            }

            out.value( t );
        }
    }

    @Override
    public Time read( JsonReader in ) throws IOException
    {
        Time retval;

        if( in.peek() == JsonToken.NULL ) {
            in.nextNull();
            retval = null;
        }
        else {
            String s = in.nextString();

            try {
                synchronized( this ) {
                    // The pattern has no date fields, so the parsed value falls on the formatter's
                    // default day, and Time keeps those millis unchanged. A parse failure becomes
                    // a JsonSyntaxException carrying the JSON path.
                    java.util.Date d = format.parse( s );
                    retval = new Time( d.getTime() );
                }
            }
            catch( ParseException e ) {
                throw new JsonSyntaxException(
                    "Failed parsing "
                    + '\'' + s + "' "
                    + "as SQL Time; at path " + in.getPreviousPath(), e );
            }
        }

        return retval;
    }
}
