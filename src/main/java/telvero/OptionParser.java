package telvero;

import java.util.Arrays;

/**
 * OptionParser.java
 *
 * Reads the options at the start of the command line. In the option string each letter is an
 * option, and a letter followed by ':' takes a value, the next argument. Such an option may also
 * be written with "max" after its letter, as in "-cmax 5". The options end at the first argument
 * that does not start with '-'.
 */

public class OptionParser
{
    public static class InvalidOptionException extends Exception
    {
    }

    public static class MissingArgumentException extends Exception
    {
    }

    private String options;
    private String[] args;
    /**
     * Index of the next argument to read.
     */
    private int next;
    /**
     * The last option as it was written, e.g. "-cmax".
     */
    private String option;
    private char optionChar;
    private String optionArg;

    public OptionParser(String options, String[] args)
    {
        this.options = options;
        this.args = args;
        next = 0;
    }

    /**
     * Reads the next option and its value, if it takes one.
     *
     * @return false when there are no more options.
     */
    public boolean moveToNextOption() throws InvalidOptionException, MissingArgumentException
    {
        // A lone "-" fails the length check, so it ends the options and stays among the remaining
        // arguments.
        if( next >= args.length || args[next].length() < 2 || args[next].charAt(0) != '-' )
        {
            return false;
        }
        // The argument is consumed before it is checked, so after an exception next already points
        // past it.
        option = args[next++];
        optionChar = option.charAt(1);
        optionArg = null;
        int i = options.indexOf(optionChar);
        // ':' is refused because indexOf would find it as the value marker in the option string.
        if( optionChar == ':' || i < 0 )
        {
            throw new InvalidOptionException();
        }
        boolean takesValue = i + 1 < options.length() && options.charAt(i + 1) == ':';
        String rest = option.substring(2);
        // Only one letter per argument: "-vn" is refused, and "max" is accepted only for an option
        // that takes a value.
        if( !( rest.isEmpty() || ( takesValue && rest.equals("max") ) ) )
        {
            throw new InvalidOptionException();
        }
        if( takesValue )
        {
            if( next >= args.length )
            {
                throw new MissingArgumentException();
            }
            // The value is taken as it stands, even when it starts with '-'.
            optionArg = args[next++];
        }
        return true;
    }

    public char getOptionChar()
    {
        return optionChar;
    }

    public String getOptionCharString()
    {
        return option;
    }

    public String getOptionArg()
    {
        return optionArg;
    }

    /**
     * @return the arguments after the options.
     */
    public String[] getRemainingArgs()
    {
        return Arrays.copyOfRange(args, next, args.length);
    }
}
