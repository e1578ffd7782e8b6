/*
 * Declares a public class that has no fields or methods.
 */
package expansion;

public class SampleDownloaderService
{
}
