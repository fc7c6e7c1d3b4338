package jp.co.ixvomex.solitaire.cardgame;
