/*
 * Serializes java.sql.Timestamp through whatever adapter Gson resolves for java.util.Date, so
 * timestamps share that text format. On read, the Date result is rewrapped as a Timestamp with the
 * same millisecond value, and null stays null.
 */
package sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

class SqlTimestampTypeAdapter
    extends TypeAdapter<Timestamp>
{
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory()
    {
        @SuppressWarnings( "unchecked" )
        @Override
        public <T> TypeAdapter<T> create( Gson g, TypeToken<T> t )
        {
            TypeAdapter retval = null;

            if( t.getRawType() == Timestamp.class ) {
                // Looked up from the Gson instance passed in, once per created adapter, so any
                // Date adapter registered on that instance applies.
                TypeAdapter<Date> dateAdapter
                    = g.getAdapter( Date.class );
                retval = new SqlTimestampTypeAdapter( dateAdapter );
            }

            return retval;
        }
    };

    private final TypeAdapter<Date> dateAdapter;

    private SqlTimestampTypeAdapter( TypeAdapter<Date> dateAdapter )
    {
        this.dateAdapter = dateAdapter;
    }

    @Override
    public void write( JsonWriter out, Timestamp value ) throws IOException
    {
        // Handed over as its Date supertype; only what the Date adapter writes is kept, and the
        // nanos field is not written separately.
        dateAdapter.write( out, value );
    }

    @Override
    public Timestamp read( JsonReader in ) throws IOException
    {
        Timestamp retval = null;

        Date d = dateAdapter.read( in );

        if( d != null ) {
            retval = new Timestamp( d.getTime() );
        }

        return retval;
    }
}
