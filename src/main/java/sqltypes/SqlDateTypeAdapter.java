/*
 * Converts java.sql.Date to and from JSON strings for Gson, using the pattern "MMM d, yyyy" in the
 * default locale. FACTORY makes a new adapter only for that exact raw type, so each adapter owns
 * its own SimpleDateFormat. That formatter holds mutable state, so every format and parse call is
 * synchronized on the adapter. JSON null maps to Java null in both directions.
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
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlDateTypeAdapter
    extends TypeAdapter<Date>
{
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory()
    {
        @SuppressWarnings( "unchecked" )
        @Override
        public <T> TypeAdapter<T> create( Gson g, TypeToken<T> t )
        {
            // Any other type, subclasses included, gets null, so Gson moves on to other factories.
            return ( t.getRawType() == Date.class )
                ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
        }
    };

    private final DateFormat format = new SimpleDateFormat( "MMM d, yyyy" );

    private SqlDateTypeAdapter()
    {
    }

    @Override
    public void write( JsonWriter out, Date value ) throws IOException
    {
        if( value == null ) {
            out.nullValue();
        }
        else {
            String d;

            synchronized( this ) {
                d = format.format( value );
            }

            out.value( d );
        }
    }

    @Override
    public Date read( JsonReader in ) throws IOException
    {
        Date retval;

        if( in.peek() == JsonToken.NULL ) {
            in.nextNull();
            retval = null;
        }
        else {
            String s = in.nextString();

            try {
                synchronized( this ) {
                    // The parsed millis are rebuilt as java.sql.Date. An unparseable string
                    // becomes a JsonSyntaxException naming the text and the path of the value just
                    // read.
                    retval = new Date( format.parse( s ).getTime() );
                }
            }
            catch( ParseException e ) {
                throw new JsonSyntaxException(
                    "Failed parsing "
                    + '\'' + s
                    + "' as SQL Date; at path " + in.getPreviousPath(), e );
            }
        }

        return retval;
    }
}
