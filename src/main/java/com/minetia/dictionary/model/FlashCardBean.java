package com.minetia.dictionary.model;

import java.util.Comparator;

/**
 * Display model for one flash-card row. All fields are public and set directly, and cardType says
 * which kind of card the row is.
 */
public class FlashCardBean {
    public CardType cardType;
    public String title;
    public int count;
    public String syncId;
    public long id;
    public int tag;
    public int index;
    public boolean opened;
    public String productID;
    public int top_id;
    public int folder_id;
	public boolean ishaveNew;
	
	public enum  CardType{
        /**
         * all folders
         */
    	FOLDER,
        /**
         * topCategory like "HSK|Classic Words|..."
         */
        TOP_GROUP ,
        /**
         * mapping, specific group in a topCategory
         */
        CARD ,
        /**
        *MyGroup card who can continue to devide to other myGroup card and word
        */
        USER_GROUP,
		
        /**
         * MyGroupCardShare   card for display info like "sentence,Favourites"
         */
        SHARE_GROUP,
        /**
         * MyGroupMapping  card for leaf ,just like "apple" ,"banada"
         */
        USER_CARD,
        
        /**
         * MyGroupCardShare   card for unlimted create dynamic manner
         */
        UNLIMT_CREATE
    }
	
	/**
	 * Non-static inner class, so creating one needs an enclosing FlashCardBean instance.
	 */
	class FlashCardCompare implements Comparator<FlashCardBean> {
		@Override
		public int compare(FlashCardBean arg0, FlashCardBean arg1) {
			 if(arg0.cardType == CardType.USER_GROUP && arg1.cardType == CardType.USER_GROUP){
		            return 0;
		        }else if(arg0.cardType == CardType.USER_GROUP && arg1.cardType != CardType.USER_GROUP){
		            return 1;
		        }
		        
		        if(arg0.cardType == CardType.USER_GROUP && arg1.cardType == CardType.USER_GROUP){
		            return 0;
		        }else if(arg0.cardType != CardType.USER_GROUP && arg1.cardType == CardType.USER_GROUP){
		            return -1;
		        }
			return 0;
		}
	}
    
    
    
}
