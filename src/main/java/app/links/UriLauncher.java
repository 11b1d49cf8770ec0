package app.links;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

import app.cache.CacheHelper;
import com.magic.java.elemnts.Ref;
import com.torrazo.core.CoreApplication;
import com.torrazo.unipaas.gui.WindowLocateMode;

import java.io.File;

/*
* Launches a uri through an Android Intent:
* To launch a phone call: <uri>=tel:<Country code><AreaCode><Number>
To launch an sms message dialog: <uri>=sms:<Country code><Number>
To launch mail client definition: <uri>=mailto:<mail adress>?subject=a&cc=b&body=c
To view a pdf file: <uri>=pdf:<path of the file>
Any other uri is opened with a view intent.
* */
public class UriLauncher {

  /**
   * Launches the uri. Always returns -1; when launching fails the error message is put in r_errorString.
   */
  public static int launch (String uri, boolean waitForActiveWindow, WindowLocateMode activeWindowLocateMode, Ref<String> r_errorString) {
    // A null or blank uri is handled as empty, which launches nothing and leaves r_errorString unchanged.
    if (uri == null) uri = "";

    String[] command = null;
    if (uri.trim().length() > 0) {
      // The split only decides whether anything is left to launch; the whole uri, not its first
      // token, is dispatched.
      command = splitFirstToken(uri);
    }

    int exitCode = -1;
    if (command != null && command.length > 0){
      // Exceptions from dispatching, such as no activity handling the intent, are reported through
      // r_errorString, which must then be non-null.
      try{
        dispatchUri(uri);
      }catch (Exception e){
        r_errorString.value = e.getMessage();
      }
    }
    return exitCode;
  }

  /**
   * Splits a command line into its first token (up to a closing quote or the first space) and the rest.
   */
  public static String[] splitFirstToken (String commandLine) {
    // The string must hold a non-blank character, since charAt(0) throws on an empty trimmed
    // string. Examples: "\"a b\" c" gives "\"a b\"" and "c"; "tel:1 x" gives "tel:1" and "x";
    // "tel:1" gives "tel:1" and "".
    String[] commandLineTokens = new String[2];

    commandLine = commandLine.trim();
    int indPos = -1;
    if (commandLine.charAt(0) == '\"') {
      indPos = commandLine.indexOf('\"', 1);
    }

    if (indPos == -1)
      indPos = commandLine.indexOf(' ', 0);
    if (indPos == -1)
      indPos = commandLine.length() - 1;

    commandLineTokens[0] = commandLine.substring(0, indPos + 1).trim();
    commandLineTokens[1] = commandLine.substring(indPos + 1, commandLine.length()).trim();

    return commandLineTokens;
  }

  /**
   * Launches Android Intent by a uri.
   */
  private static void dispatchUri(String uri){
    String[] urlTokens = uri.split(":");
    if(urlTokens != null && urlTokens.length > 0){
      // The scheme is the trimmed text before the first ':'. Without a ':' the whole uri is the
      // scheme, and it falls through to the view intent.
      String type = urlTokens[0].trim();
      String url = withScheme(type,uri);
      Intent intent = null;
      if(type.equalsIgnoreCase("tel")){
        // Without the CALL_PHONE permission no intent is built, and nothing is started or
        // reported.
        if (CoreApplication.getInstance().requestPermission(android.Manifest.permission.CALL_PHONE)) {
          intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
        }
      }else{
        if(type.equalsIgnoreCase("sms")) {
          intent = new Intent(Intent.ACTION_SENDTO , Uri.parse(url));
        }else{
          if(type.equalsIgnoreCase("mailto")){
            MailTo mailto =MailTo.parse(url);
            intent= new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto.getTo()});
            intent.putExtra(Intent.EXTRA_SUBJECT, mailto.getSubject());
            intent.putExtra(Intent.EXTRA_CC, mailto.getCc() == null ? null : new String[]{mailto.getCc()});
            intent.putExtra(android.content.Intent.EXTRA_TEXT,  mailto.getBody());
          }else{
            if(type.equalsIgnoreCase("pdf")){
              // Only the text between the first and second ':' is taken as the path, and nothing
              // is started unless CacheHelper.isInCacheDir accepts it.
              if(CacheHelper.isInCacheDir(urlTokens[1])) {
                intent = new Intent(android.content.Intent.ACTION_VIEW);
                // Lets the receiving viewer read the FileProvider uri it is handed.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri fileProviderUri =
                    CoreApplication.getInstance().getUriFromFileProvider(intent,(new File(urlTokens[1].trim())));
                intent.setDataAndType(fileProviderUri, "application/pdf");
              }
            }
            else{
              intent = new Intent(Intent.ACTION_VIEW,
                  Uri.parse(url));
            }
          }
        }
      }
      if(intent != null) {
        CoreApplication.getInstance().currentActivity.startActivity(intent);
      }
    }
  }

  /**
   * Rebuilds the uri with the given scheme in front of its first ':'.
   * A uri without ':' is returned unchanged.
   */
  private static String withScheme(String scheme, String uri) {
    // Example: scheme "tel" with " tel:555" gives "tel:555", dropping the spaces before the
    // scheme.
    String schemedUri;
    int typeLastIndex = uri.indexOf(":");
    if(typeLastIndex >=0 ){
      schemedUri = scheme+":" + uri.substring(typeLastIndex + 1);
    }else{
      schemedUri =uri;
    }
    return schemedUri;
  }

} //class UriLauncher
