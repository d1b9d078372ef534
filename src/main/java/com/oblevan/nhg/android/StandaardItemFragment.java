/*
 * Shows one standard in a WebView and lets the user mail a link to it, add it to or remove it from
 * the selection, and switch between its summary and its full text. loadStandaard is the entry
 * point: it saves any pending selection change for the previous standard, installs a WebViewClient
 * that rewrites links between standards and handles note navigation, wires the tablet buttons and
 * loads the summary. The _fulltext flag tells the link rewriter whether to open the summary or the
 * full text of the target. toggleInSelection only marks _selectionChanged, and the change is
 * written to StandaardenContent later, in onPause or at the next loadStandaard.
 */
package com.oblevan.nhg.android;

import CylaRio.NHGObjects;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblevan.nhg.android.billing.PaymentInfoDialog;
import com.oblevan.nhg.android.data.StandaardenContent;
import com.oblevan.nhg.android.data.models.Standaard;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StandaardItemFragment extends Fragment {
	/**
	 * The standard being shown; null until loadStandaard receives a non-null standard, and most
	 * methods dereference it without checking.
	 */
	Standaard _standaard;
	/**
	 * Set by toggleInSelection and cleared once the selection state has been written through
	 * StandaardenContent.
	 */
	boolean _selectionChanged = false;
	/**
	 * True while the full text is shown; loadFulltext, loadSummary and onPageFinished keep it in
	 * step with the page actually loaded.
	 */
	boolean _fulltext = false;
	private WebView _webview;
    /**
     * Set when a page with a "#notRef" anchor finishes loading, so that the back link of a note
     * can step back one extra history entry.
     */
    private boolean _noteClicked = false;
    /**
     * These three stay null on non-tablet screens, which is why loadStandaard checks each one
     * before wiring it.
     */
    Button _emailButton = null;
    Button _selectionButton = null;
    Button _fulltextButton = null;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.standaard_item, container, false);
        this._webview = (WebView)view.findViewById(R.id.contentview);
		
		WebSettings webSettings = this._webview.getSettings();
		// JavaScript is enabled for the loaded pages.
		webSettings.setJavaScriptEnabled(true);

        if( this.isTablet() )
        {
            this._emailButton = (Button)view.findViewById(R.id.emailButton);
            this._selectionButton = (Button) view.findViewById(R.id.selectionButton);
            this._fulltextButton = (Button) view.findViewById(R.id.fulltextButton);
            // The buttons stay disabled until loadStandaard gives them a standard to act on.
            this._emailButton.setEnabled(false);
            this._selectionButton.setEnabled(false);
            this._fulltextButton.setEnabled(false);

        }

        LinearLayout optionMenu = (LinearLayout)view.findViewById(R.id.btnOptionMenu);
        // On API 26 and up a visible layout button opens the activity's options menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            optionMenu.setVisibility(View.VISIBLE);
            optionMenu.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v){
                    getActivity().openOptionsMenu();
                }
            });
        }


		return view;
	}

	public Boolean isTablet()
    {
        return (this.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public void loadStandaard(Standaard standaard)
	{
		// A null standard shows the bundled startup page and leaves _standaard and the buttons
		// untouched.
		if( standaard == null )
		{
            this._webview.loadUrl("file:///android_asset/startupinfo.html");
		}
		else
		{
			// This must run before _standaard is replaced, because it saves the selection state of
			// the standard that was shown until now.
			if( this._selectionChanged == true )
			{
				StandaardenContent content = new StandaardenContent(this.getActivity().getApplicationContext());
				content.setStandaardInSelection(this._standaard.getId(), this._standaard.isInSelection());
				this._selectionChanged = false;
			}
			
			this._standaard = standaard;
			StandaardenContent content = new StandaardenContent(this.getActivity().getBaseContext());
			// Reads the saved selection state of the new standard so the button and menu show the
			// stored value.
			this._standaard.setSelected(content.getStandaardInSelection(this._standaard.getId()));
			
			


            this._webview.setWebViewClient(new WebViewClient()
            {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					boolean override = false;

					Log.i("WebView", "load url:" + url);
					
					String path = url;
					// Links to other standards are redirected to that standard's summary or full text
					if( path.indexOf("/OEBPS/tekst/m") != -1 )
					{
						StandaardenContent content = new StandaardenContent(getActivity().getApplicationContext());
						// Splitting at the first "m" plus digits, then removing both pieces from
						// the URL, leaves just that token; for ".../OEBPS/tekst/m45" the pieces
						// are ".../OEBPS/tekst/" and "", so mNumber becomes "m45".
						String[] splittedString = path.split("m\\d+", 2);
						String mNumber = path;
						for(String s:splittedString)
						{
							mNumber = mNumber.replaceAll(s, "");
						}
						
						Standaard standaard = content.getStandaard(mNumber);
						if( StandaardItemFragment.this._fulltext == true )
						{
							// The target opens in the same mode as the current page: full text
							// when _fulltext is set, otherwise the summary.
							path = path.replaceFirst("tekst/m\\d+\\D*", standaard.getFulltextFilename());
						}
						else
						{
							path = path.replaceFirst("tekst/m\\d+\\D*", standaard.getSummaryFilename());
						}
                        // Any text left after the m-number is kept as a fragment, added behind
                        // mNumber.
                        if( splittedString.length == 2 && splittedString[1].length() > 0 )
                        {
                            path += "#" + mNumber + splittedString[1];
                        }

						Log.i("WebView", "path changed, old path:" + url + " new path:" + path);
                        _webview.loadUrl(path);
						
						// Returning true tells the WebView not to load the original URL, since the
						// rewritten one was loaded above.
						override = true;
					}
					
					return override;
				}

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    // Works out from the finished URL whether the full text or the summary is on
                    // screen, so _fulltext and the full-text toggle stay right after back navigation.
                    if( StandaardItemFragment.this._standaard.getFulltextFilename() != null )
                    {
                        if( url.contains( StandaardItemFragment.this._standaard.getFulltextFilename()) == true )
                        {
                            _fulltext = true;
                        }
                        else if( url.contains(_standaard.getSummaryFilename()) == true )
                        {
                            _fulltext = false;
                        }
                        if( _fulltextButton != null )
                        {
                            _fulltextButton.setSelected(_fulltext);
                        }
                    }

                    // The "#noteRefBack" link goes back once; if a note anchor was followed
                    // before, it goes back a second time so the reader returns to the text where
                    // the note was referenced.
                    if( url.indexOf("#noteRefBack") != -1 ) {
                        StandaardItemFragment.this._webview.goBack();
                        if (StandaardItemFragment.this._noteClicked) {
                            StandaardItemFragment.this._webview.goBack();
                        }
                        _noteClicked = false;
                    } else if( url.indexOf("#notRef") != -1 ) {
                        _noteClicked = true;
                    }
                    Log.i("WebView", "did load url:" + url);
                }
            });
			

            // Listeners are set again on every call, so they always act on the current _standaard.
            if( _emailButton != null )
            {
                _emailButton.setEnabled(true);
                _emailButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMail();
                    }
                });
            }

            if(  _selectionButton != null )
            {
                _selectionButton.setEnabled(true);
                _selectionButton.setSelected(_standaard.isInSelection());
                _selectionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleInSelection();
                        v.setSelected(_standaard.isInSelection());
                    }
                });
			}
			
			if( _fulltextButton != null )
			{
				_fulltextButton.setEnabled(true);
				// The full-text toggle starts unselected because every load begins with the
				// summary.
				_fulltextButton.setSelected(false);
				
				if( _standaard.getFulltextFilename() != null )
				{
					_fulltextButton.setVisibility(View.VISIBLE);
					_fulltextButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
                            // Switching to the full text needs the purchased version; without it a
                            // payment dialog is shown and the view is unchanged.
                            if( NHGObjects.getPurchased(getActivity()) ) {
                                if (v.isSelected())
                                {
                                    _noteClicked = false;
                                    loadSummary();
                                }
								else {
                                    _noteClicked = false;
                                    loadFulltext();
							    }
                                // The button's selected state marks that the full text is shown,
                                // so it flips after each successful switch.
                                v.setSelected(!v.isSelected());
							}
                            else
                            {
                                PaymentInfoDialog dialog = new PaymentInfoDialog(getActivity(), PaymentInfoDialog.PaymentInfoType.WANT_FULL_VERSION);
                                dialog.show();
                            }
						}
					});
				}
				else
				{
					_fulltextButton.setVisibility(View.INVISIBLE);
				}
			}
			
			SharedPreferences settings = this.getActivity().getSharedPreferences("VERSION_PREFS", Context.MODE_PRIVATE);
	        int currentVersion = settings.getInt("Current_summary_version",-1);
	        // Loads the summary from the versioned provider path; with no stored version the path
	        // holds "v-1".
	        this._webview.loadUrl("content://com.oblevan.mobile.nhg/epub/v" + currentVersion  + "/OEBPS/" + this._standaard.getSummaryFilename());
		}
	}

	/**
	 * Returns true when the WebView consumed the back press by going back in its own history, so
	 * the activity only handles it otherwise.
	 */
	public boolean onBackPressed()
	{
		boolean back = false;
        if (_webview != null) {
            if (_webview.canGoBack()) {
                _webview.goBack();
                back = true;
            }
        }
		
		return back;
	}
	
	/**
	 * Turns numbered text links into note links and note headings into back links; for example `<a
	 * href="#lv3">3</a>` becomes `<sup><a class="noteStyle" href="#notRef3">3</a></sup>`, and
	 * "Noot 3" becomes a "#noteRefBack" link around `<div id="notRef3">Noot 3</div>`.
	 */
	public String createTextReferenceNodesForHTML(String html)
	{
		String reference = html;
		
		String textRegEx = "(<a href=\"#lv)(\\d+\">\\d+</a>)";
		String refRegEx = "(Noot) (\\d+)";
		
		reference = reference.replaceAll(textRegEx, "<sup><a class=\"noteStyle\" href=\"#notRef$2</sup>");
		reference = reference.replaceAll(refRegEx, "<a class=\"noteStyle\" href=\"#noteRefBack\"><div id=\"notRef$2\">$1 $2</div></a>");
		
		return reference;
	}
	
	public void loadFulltext()
	{
		// _fulltext is set before the file is read, and cleared when the file can't be read.
		this._fulltext = true;
		
		try {
			FileInputStream fis;
            String path = "/epub/fulltext/OEBPS/";
            path += this._standaard.getFulltextFilename();
			// The full text is read from app-private storage rather than through the content
			// provider used for summaries.
			fis = new FileInputStream( this.getActivity().getApplicationContext().getFilesDir() + path);
			
			// The buffer is sized from available() and filled with one read call.
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
			String html = new String(buffer);
			String mimeType = "text/html";
			String encoding = "utf-8";
			// The base URL puts the page under the provider's OEBPS folder, so its relative links
			// resolve to ".../OEBPS/tekst/..." URLs that shouldOverrideUrlLoading rewrites.
			this._webview.loadDataWithBaseURL("content://com.oblevan.mobile.nhg" + path, createTextReferenceNodesForHTML(html), mimeType,	encoding, null);
			
		} catch (FileNotFoundException e) {
			this._fulltext = false;
			e.printStackTrace();
		} catch (IOException e) {
			this._fulltext = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the summary from the path loadStandaard uses, for example ".../epub/v3/OEBPS/" plus
	 * the summary filename when the stored version is 3.
	 */
	public void loadSummary()
	{
		this._fulltext = false;

		SharedPreferences settings = this.getActivity().getSharedPreferences("VERSION_PREFS", Context.MODE_PRIVATE);
        int currentVersion = settings.getInt("Current_summary_version",-1);
		this._webview.loadUrl("content://com.oblevan.mobile.nhg/epub/v" + currentVersion  + "/OEBPS/" + this._standaard.getSummaryFilename());
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Writes a pending selection toggle to storage so it is not lost when the fragment leaves
		// the screen.
		if( this._selectionChanged == true )
		{
			StandaardenContent content = new StandaardenContent(this.getActivity().getApplicationContext());
			content.setStandaardInSelection(this._standaard.getId(), this._standaard.isInSelection());
			this._selectionChanged = false;
		}
	}

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getActivity().getMenuInflater();
        inflater.inflate(R.menu.standaard_item_menu, menu);

        // Item 0 of the inflated menu is the selection entry, so its title follows the current
        // selection state. After a rotation the menu is made before onResume loads the standard.
        if( this._standaard != null && this._standaard.isInSelection() ) {
            menu.getItem(0).setTitle(R.string.remove_from_selection);
        }

       return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Called before every display of the menu, so the title matches toggles made with the
        // buttons as well.
        if( this._standaard != null && this._standaard.isInSelection() ) {
            menu.getItem(0).setTitle( R.string.remove_from_selection);
        }
        else {
            menu.getItem(0).setTitle(R.string.add_to_selection);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.email:
                sendMail();
                break;
            case R.id.selection:
                toggleInSelection();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }


    /**
     * Flips the selection state of the current standard and returns the new state; it is only
     * persisted later by onPause or loadStandaard.
     */
    public boolean toggleInSelection(){

        boolean ret = false;
        if( this._standaard.isInSelection() == false )
        {
            ret = true;
        }
        this._standaard.setSelected(ret);
        this._selectionChanged = true;
        return ret;
    }

    /**
     * Opens a chooser to share a mail with the standard's name and a link built from its m-number;
     * without a mail app a toast is shown.
     */
    public void sendMail(){
        Intent email = new Intent(Intent.ACTION_SEND);
        String link = "http://guidelines.example/kenniscentrum/k_richtlijnen/samenvattingskaartjes/"+ this._standaard.getMNumber() + "_svk.htm";

        email.setType("text/html");
        email.putExtra(Intent.EXTRA_SUBJECT, "NHG Standaard delen");
        email.putExtra(Intent.EXTRA_TEXT,
                Html.fromHtml("Via de onderstaande link vindt u de NHG Standaard over " + this._standaard.getName() + ". <br/><br/><a href=\"" + link +  "\">" + link + "</a>"));

        try {
            startActivity(Intent.createChooser(email, "Verstuur email..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this.getActivity(),
                    "Er zijn geen email clients geinstalleerd..", Toast.LENGTH_SHORT)
                    .show();
        }
    }


}
