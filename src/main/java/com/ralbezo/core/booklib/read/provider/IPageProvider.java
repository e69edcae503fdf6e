/*
 * Declares the contract for a reading-page provider. It is set up with a context, a Handler, the
 * book info and a CommandHelper. It then offers operations to open a book, fetch a third party's
 * chapter list, move between chapters, jump to bookmarks, add bookmark entries, query a user's
 * chapter purchase info and record the last read position.
 */
package com.ralbezo.core.booklib.read.provider;

import android.content.Context;
import android.os.Handler;

import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.entity.BookMark;
import com.ralbezo.core.booklib.entity.LeduBookInfo;
import com.ralbezo.core.booklib.entity.book.BookChapter;
import com.ralbezo.core.booklib.interfaces.IASKListener;

public interface IPageProvider {
     void InitPageProvider(Context ctx, Handler _handler,LeduBookInfo _leduBook,CommandHelper _helper);
      void OpenBook();
      /**
       * Results come back through the given listener rather than a return value.
       */
      void GetThirdProviderBookChapters(String _leduBookCode, IASKListener _listener);
      void AdvanceReadNext(BookChapter _bookChapter);
      void JumpToBookMark(BookMark _bookMark);
      void OnBookChapterDisplay(LeduBookInfo _leduBook,BookChapter _bookChapter,int _listIndex);
      void OnclickPreChapter(BookChapter _bookChapter);
      void OnclickNextChapter(BookChapter _bookChapter);
      /**
       * The boolean selects the direction: true for the next chapter, false for the previous one.
       */
      void ReadNextorPreChapter(BookChapter _bookChapter,boolean _isnextchapter);
      void AddBookMarkList(BookChapter _bookChapter,String _selectTxt,String _paracontent);
      void getUserChapterBuyInfo(BookChapter _bookChapter);
      void LogBookLastReadInfo(LeduBookInfo _leduBook,BookChapter _bookChapter,int _locationinfo);
}
