/*
 * Shows each bank gateway in a list or spinner as a logo image only. getView and getDropDownView
 * follow the same steps. Each reuses or inflates a list_banks row, gets the BankGateway at that
 * position from the list given to the constructor, and maps its bank id to a PNG under the
 * bank_logo assets folder. loadAsset then opens and decodes that PNG on every bind, with no
 * caching. Only getView limits the logo height on older platforms.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import app.model.BankGateway;

import com.callenor.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class BankLogoAdapter extends ArrayAdapter<BankGateway> {
 
    /**
     * Holds the same list reference that the constructor hands to the superclass. The count, item
     * lookup and both row builders read this list, so rows show whatever it contains when the view
     * asks for them.
     */
    List<BankGateway> banks = Collections.emptyList();
 
    public BankLogoAdapter(Context context,int layout_id, List<BankGateway> items) {
    	super(context, (layout_id),items);
        this.banks = items;

    }
 
    /**
     * Opens the path inside the app's assets through the row's resources and decodes it. Returns
     * null if opening fails, and try-with-resources closes the stream either way. A null result
     * passed to setImageBitmap leaves the row with no image.
     */
    private Bitmap loadAsset(String path,View v) {
    	Bitmap bitmap = null;
    	try (InputStream in = v.getResources().getAssets().open(path)) {
    		bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
    		// The failure is only printed, and the caller still gets null.
    		e.printStackTrace();
    	}
	  return bitmap;
	}
    
    @Override
    public int getCount() {
       return banks.size();
    }
 
    @Override
    public BankGateway getItem(int position) {


       return banks.get(position);
    }
 
    @Override
    public long getItemId(int position) {
       // The position doubles as the id, so an id stays tied to a bank only while the list order
       // is unchanged.
       return position;
    }
 
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	      // A recycled row already has the list_banks layout, so only a missing one is inflated.
	      // Passing parent with attachToRoot false gives the row the parent's layout params
	      // without adding it to the parent.
	      View v = convertView;
	      if (v == null) {
	         LayoutInflater vi = LayoutInflater.from(parent.getContext());
	         v = vi.inflate(R.layout.list_banks, parent, false);
	      }

	     
	      BankGateway bank = getItem(position);


	      // The logo view is looked up on every bind because no holder caches it.
	      ImageView img = v.findViewById(R.id.ImgBank_Logo);
	      
	      
	      // Below Lollipop the logo is capped at 130 pixels tall. setMaxHeight only takes effect
	      // while adjustViewBounds is on, so both calls are needed.
	      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ){
	    	  img.setAdjustViewBounds(true);
		      img.setMaxHeight(130);
	      }
	      
	      
	      // An id with no case clears the ImageView, so a recycled row drops its earlier image.
	      switch(bank.getBankId()){
	       // Each case loads one fixed asset. For example, an id of 105 decodes
	       // bank_logo/Mellat.png into the row. If the listed file is missing from assets,
	       // loadAsset returns null and the image is cleared.
	       case 105:
	    	   img.setImageBitmap(loadAsset("bank_logo/Mellat.png",v));
	    	   break;
	       case 112:
	    	   img.setImageBitmap(loadAsset("bank_logo/Parsian.png",v));
	    	   break;
	       case 102:
	    	   img.setImageBitmap(loadAsset("bank_logo/Tejarat.png",v));
	    	   break;
	       case 107:
	    	   img.setImageBitmap(loadAsset("bank_logo/Pasargad.png",v));
	    	   break;
	       case 106:
	    	   img.setImageBitmap(loadAsset("bank_logo/Maskan.png",v));
	    	   break;
	       case 119:
	    	   img.setImageBitmap(loadAsset("bank_logo/Eghtesad.png",v));
	    	   break;
	       case 122:
	    	   img.setImageBitmap(loadAsset("bank_logo/Tosee_e-Taavon.png",v));
	    	   break;
	       case 117:
	    	   img.setImageBitmap(loadAsset("bank_logo/Sarmaye.png",v));
	    	   break;
	       case 118:
	    	   img.setImageBitmap(loadAsset("bank_logo/Sepah.png",v));
	    	   break;
	       case 104:
	    	   img.setImageBitmap(loadAsset("bank_logo/Keshavarzi.png",v));
	    	   break;
	       case 101:
	    	   img.setImageBitmap(loadAsset("bank_logo/Meli.png",v));
	    	   break;
	       case 113:
	    	   img.setImageBitmap(loadAsset("bank_logo/Refah_e-kargaran.png",v));
	    	   break;
	       case 108:
	    	   img.setImageBitmap(loadAsset("bank_logo/Dey.png",v));
	    	   break;
	       case 110:
	    	   img.setImageBitmap(loadAsset("bank_logo/Resalat.png",v));
	    	   break;
	       case 111:
	    	   img.setImageBitmap(loadAsset("bank_logo/Qavamin.png",v));
	    	   break;
	       case 121:
	    	   img.setImageBitmap(loadAsset("bank_logo/Postbank.png",v));
	    	   break;
	       case 103:
	    	   img.setImageBitmap(loadAsset("bank_logo/Saderat.png",v));
	    	   break;
	       case 123:
	    	   img.setImageBitmap(loadAsset("bank_logo/Ayande.png",v));
	    	   break;
	       case 131:
	    	   img.setImageBitmap(loadAsset("bank_logo/Bankmarkazi.png", v));
	    	   break;
	       case 130:
	    	   img.setImageBitmap(loadAsset("bank_logo/QarzalhasaneMehr.png", v));
	    	   break;
	       case 126:
	    	   img.setImageBitmap(loadAsset("bank_logo/Karafarin.png", v));
	    	   break;
	       case 116:
	    	   img.setImageBitmap(loadAsset("bank_logo/Saman.png", v));
	    	   break;
	       case 128:
	    	   img.setImageBitmap(loadAsset("bank_logo/Sanat-o-madan.png", v));
	    	   break;
	       case 109:
	    	   img.setImageBitmap(loadAsset("bank_logo/Shahr.png", v));
	    	   break;
	       default:
	    	   img.setImageBitmap(null);
	    	   break;
	      }
	      
	      
	          return v;
	     }
	 
	 /**
	  * Builds the rows of the open drop-down with the same inflate-and-map steps as getView, but
	  * without the pre-Lollipop height cap. Older devices therefore show drop-down logos at their
	  * full decoded size.
	  */
	 @Override
	    public View getDropDownView(int position, View convertView,
	            ViewGroup parent) {
		 
		 View v = convertView;
	      if (v == null) {
	         LayoutInflater vi = LayoutInflater.from(parent.getContext());
	         v = vi.inflate(R.layout.list_banks, parent, false);
	        
		 }
		 BankGateway bank = getItem(position);

		 ImageView img = v.findViewById(R.id.ImgBank_Logo);
		 
	      // Repeats getView's id-to-file table. A new bank id must be added to both switches, or
	      // one of the two views will show that bank blank.
	      switch(bank.getBankId()){
	       case 105:
	    	   img.setImageBitmap(loadAsset("bank_logo/Mellat.png",v));
	    	   break;
	       case 112:
	    	   img.setImageBitmap(loadAsset("bank_logo/Parsian.png",v));
	    	   break;
	       case 102:
	    	   img.setImageBitmap(loadAsset("bank_logo/Tejarat.png",v));
	    	   break;
	       case 107:
	    	   img.setImageBitmap(loadAsset("bank_logo/Pasargad.png",v));
	    	   break;
	       case 106:
	    	   img.setImageBitmap(loadAsset("bank_logo/Maskan.png",v));
	    	   break;
	       case 119:
	    	   img.setImageBitmap(loadAsset("bank_logo/Eghtesad.png",v));
	    	   break;
	       case 122:
	    	   img.setImageBitmap(loadAsset("bank_logo/Tosee_e-Taavon.png",v));
	    	   break;
	       case 117:
	    	   img.setImageBitmap(loadAsset("bank_logo/Sarmaye.png",v));
	    	   break;
	       case 118:
	    	   img.setImageBitmap(loadAsset("bank_logo/Sepah.png",v));
	    	   break;
	       case 104:
	    	   img.setImageBitmap(loadAsset("bank_logo/Keshavarzi.png",v));
	    	   break;
	       case 101:
	    	   img.setImageBitmap(loadAsset("bank_logo/Meli.png",v));
	    	   break;
	       case 113:
	    	   img.setImageBitmap(loadAsset("bank_logo/Refah_e-kargaran.png",v));
	    	   break;
	       case 108:
	    	   img.setImageBitmap(loadAsset("bank_logo/Dey.png",v));
	    	   break;
	       case 110:
	    	   img.setImageBitmap(loadAsset("bank_logo/Resalat.png",v));
	    	   break;
	       case 111:
	    	   img.setImageBitmap(loadAsset("bank_logo/Qavamin.png",v));
	    	   break;
	       case 121:
	    	   img.setImageBitmap(loadAsset("bank_logo/Postbank.png",v));
	    	   break;
	       case 103:
	    	   img.setImageBitmap(loadAsset("bank_logo/Saderat.png",v));
	    	   break;
	       case 123:
	    	   img.setImageBitmap(loadAsset("bank_logo/Ayande.png",v));
	    	   break;
	       case 131:
	    	   img.setImageBitmap(loadAsset("bank_logo/Bankmarkazi.png", v));
	    	   break;
	       case 130:
	    	   img.setImageBitmap(loadAsset("bank_logo/QarzalhasaneMehr.png", v));
	    	   break;
	       case 126:
	    	   img.setImageBitmap(loadAsset("bank_logo/Karafarin.png", v));
	    	   break;
	       case 116:
	    	   img.setImageBitmap(loadAsset("bank_logo/Saman.png", v));
	    	   break;
	       case 128:
	    	   img.setImageBitmap(loadAsset("bank_logo/Sanat-o-madan.png", v));
	    	   break;
	       case 109:
	    	   img.setImageBitmap(loadAsset("bank_logo/Shahr.png", v));
	    	   break;
	       // Unknown ids clear the recycled row's image here too.
	       default:
	    	   img.setImageBitmap(null);
	    	   break;
	      }
	    return v;
		    
	 }

}
