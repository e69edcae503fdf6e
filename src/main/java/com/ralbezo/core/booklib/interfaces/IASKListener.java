package com.ralbezo.core.booklib.interfaces;

/**
 * Listener type handed to IPageProvider.GetThirdProviderBookChapters.
 */
public interface IASKListener {
}
