/*
 * Unchecked wrapper that copies the cause's stack trace as its own.
 */
package sxul;

public class XulException extends RuntimeException
{
   public XulException(Exception cause)
   {
      super(cause);
      setStackTrace(cause.getStackTrace());
   }
}
