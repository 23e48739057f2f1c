/*
 * Command-line entry point that reads options, validates a PNML input file against a schema
 * bundled on the classpath, then SAX-parses it into a Pnml model and writes one of its nets as SMV
 * to a file or to standard output. Options set static state (Logger.enable,
 * Place.setDefaultCapacity) before the file is parsed, so it takes effect while the model is
 * built. Invalid arguments return 2 and failed validation returns 1.
 */
package telvero;

import com.thaiopensource.validate.ValidationDriver;
import com.thaiopensource.xml.sax.ErrorHandlerImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Main {
	
	private static final String usageMsg =
		"usage:\n"+
		"TELVERO [-v] [-n] [-c[max] capacity] original_filename [destiny_filename]\n\n"+
		"-v\t\t\tEnable verbose mode, for more information about the parsing.\n"+
		"-n\t\t\tTries to use Places and Transitions names instead of id's in the SMV code.\n"+
		"\t\t\tIn case they are not valid for SMV, id's will be used.\n"+
		"-cmax capacity\t\tSet the default capacity value to replace with the Places with infinite capacity.\n" +		
		"\t\t\tPipe2 supports infinite capacity in Places, while Smv does not.\n"+
		"original_filename\tName of the pnml file to be parsed.\n"+
		"destiny_filename\tName of the file to create with the smv data.\n"+
		"\t\t\tIn case the destiny filename is not entered, the data will be exported \n"+
		"\t\t\tto the standard output stream.\n\n"+
		"TELVERO translates Pipe2 petri net files (pnml) into SMV code.\n"+
		"Copyright 2008, Alex Sample & Jordan Example";
	
	//schema for pnml validation
	private static final String schema = "telvero/schema/pipePNML.pntd";
	
	public static void main(String[] args)
	{
		System.exit(new Main().doMain(args));
	}
	
	public int doMain(String[] args)
	{
		// The colon after c marks the option that carries a value, which is read with getOptionArg
		// below.
		OptionParser op = new OptionParser("vnhfe?c:",args);
		ErrorHandlerImpl eh = new ErrorHandlerImpl(System.err);
		boolean hadError = false;
		boolean useNames = false;
		
		//parse option arguments
		try
		{
			while( op.moveToNextOption() )
			{
				switch (op.getOptionChar())
				{
					case 'v':
						Logger.enable();
						break;
					case 'n':
						useNames = true;
						break;
					case 'c':
						try
						{
							// The capacity is stored statically on Place and applies to places
							// parsed later.
							Place.setDefaultCapacity(Integer.parseInt(op.getOptionArg()));
						} catch (NumberFormatException e) {
							// A non-numeric capacity is reported the same way as a missing one.
							throw new OptionParser.MissingArgumentException();
						}
						break;
					// Both e and f print a line from a bundled resource and exit with 0 without
					// reading any file.
					case 'e':	
					case 'f':
						easteregg();
						return 0;
				}
					
			}
		} catch ( OptionParser.InvalidOptionException e) {
			System.err.println("Error: '"+op.getOptionCharString()+"' is not an valid option.");
			return 2; //invalid arguments
		} catch ( OptionParser.MissingArgumentException e) {
			System.err.println("Error: Option '"+ op.getOptionCharString() +"' should be followed by an value.");
			return 2; //invalid arguments
		}
		
		//remaining arguments
		args = op.getRemainingArgs();
		// After the options, args[0] is the input file and the optional args[1] is the output
		// file.
		if ( args.length < 1 ) {
			System.err.print(usageMsg);
			return 2;
		}
		
		// validate the input file against the bundled schema
		try {
			ValidationDriver driver = new ValidationDriver();
			InputSource in = new InputSource(getClass().getClassLoader().getResourceAsStream(Main.schema));
			// A schema that fails to load is treated like invalid input and ends with exit code 1.
			if (driver.loadSchema(in)) {
				if(!driver.validate(ValidationDriver.uriOrFileInputSource(args[0])))
		      		hadError = true;
			} else {
				 hadError = true;
			}
		} catch (SAXException e) {
			hadError = true;
			eh.printException(e);
		} catch (IOException e) {
			hadError = true;
			eh.printException(e);
		}
		
		// Validation runs first, so the model builder only sees input that conforms to the schema.
		if ( hadError ) {
			return 1;
		}
		
		// Get an instance of the parser
	    SAXParserFactory factory = SAXParserFactory.newInstance();
		// The builder is the content handler, and it accumulates the model that getModel returns
		// after the parse.
		SAXModelBuilder mb = new SAXModelBuilder();

		try
		{
			// do not resolve external entities from the input file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// With external entities turned off, entity references in the input are not fetched
			// from other files or URLs.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			
			XMLReader parser = saxParser.getXMLReader();
			parser.setContentHandler(mb);
			parser.parse(args[0]);
			
			System.err.flush();
			
		    Net net;
		    
		    Pnml petrinets = (Pnml)mb.getModel();
		    // Only the net returned by popNet is exported.
		    net = petrinets.popNet();
		    
		   //out put the SMV to a file or to the standard output
		    if ( args.length < 2 )
		    	net.exportSMV(useNames);
		    else
		    	net.exportSMV(args[1],useNames);
		    
		} catch (SAXException se) {
			// An InfiniteCapacityNotSupportedException reaches here wrapped in an
			// InvocationTargetException inside the SAXException. The class checks are exact
			// matches, so subclasses take the stack-trace branch.
			if ( se.getException() != null && se.getException().getClass().equals(InvocationTargetException.class) ) {
				InvocationTargetException ex = (InvocationTargetException)se.getException();
				if ( ex.getTargetException().getClass().equals(InfiniteCapacityNotSupportedException.class) ) {
					eh.print("Error: \tSMV does not support Infinite Capacity at Places. \n" +
					"\tUse -cmax option to restrain such capacities to an default value.");
				} else {
					ex.getTargetException().printStackTrace();						
				}
			} else {
				se.printStackTrace();
			}
		} catch (ParserConfigurationException pce) {
			// Parser with specified options can't be built
			pce.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		// Only option and validation problems give nonzero codes; parse and export errors are
		// printed to stderr before this return.
		return 0;
	}
	
	private void easteregg() {
		InputStream stream = Main.class.getClassLoader().getResourceAsStream("telvero/data/easter.egg");
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		ArrayList<String>lines = new ArrayList<String>();
		String line;
		// The try-with-resources closes the reader after the lines have been read.
		try ( reader )
		{
			while ( (line = reader.readLine()) != null ) {
				lines.add(line);
			}
			Random random = new Random();
			// A literal backslash-n in a stored line becomes a real newline, so one line can print
			// as several. An empty resource makes nextInt(0) throw IllegalArgumentException.
			System.out.println(lines.get(random.nextInt(lines.size())).replace("\\n", "\n"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
