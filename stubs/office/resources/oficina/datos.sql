-- The office's data: one company and agent, series, three clients on route 1, articles with prices,
-- an offer and stock, pending collections, a reload to receive, consumption history and a notice.
-- Dates are relative to the day the file is built. Client codes are kept as the app compares them: left-padded to 10.
-- Article codes too are kept as the app compares them: left-padded to 15. REF001 takes offers (fcArt_p95 '1').
-- GENERAL Varios[30] is 2: line amounts are rounded to 2 decimals; the working date (fcGenFecWork) is today; packaging (fcGenEnvases) goes as sold ('3').
INSERT INTO GENERAL (fiGenCod, fcGenNomFiscal, fcGenNomComer, fiGenAge, fiGenEje, fiGenAlm, fcGenSelCli, fiGenDeciCan,
    fiGenDeciPre, fiGenDeciDto, fiGenDeciPV, fcGenPlus, fcGenVarios, fcGenVar2, fcGenRutero, fcGenManual, fcGenVisita,
    fcYaCli, fiYaDE, fdGenMaxEfe, fcGenFecWork, fcGenEnvases)
    VALUES (1, 'DISTRIBUCIONES LA OFICINA SL', 'LA OFICINA', 1, CAST(strftime('%Y', 'now') AS INTEGER), 1, '1', 2, 2, 2, 2,
    '000000000000000000000000000000000000000000000000000000000000',
    '000000000000000000000000000000200000000000000000000000000000',
    '     0000000000000000000000000000000000000000000000000000000', '0', '0', '0', '', 0, 1000, strftime('%d/%m/%Y', 'now'), '3');
-- GENERAL2's reserva carries the office's FTP user (characters 10-29) and password (30-49).
INSERT INTO GENERAL2 (fiGen2Cod, fcGen2Reserva) VALUES (1, '0000000000oficina             oficina             0000000000');
INSERT INTO EMPRESAS (fiEmpEmpresa, fiEmpDelegacion, fcEmpNomFis, fcEmpNomCom, fcEmpCif, fcEmpDir, fcEmpCodPos, fcEmpPob,
    fcEmpProv, fcEmpTelef, fcEmpEmail)
    VALUES (1, 0, 'DISTRIBUCIONES LA OFICINA SL', 'LA OFICINA', 'B00000000', 'CALLE MAYOR 1', '28001', 'MADRID', 'MADRID',
    '910000000', 'oficina@example.com');
-- fcAgeLIN is the layout of a printed line: code 6, description 16, quantity 5, price 3, amount 5, lot 5 and grouping 2.
INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fcAgeCat, fcAgeFAC, fcAgePED, fiAgeImpresora, fiAgeCentro, fdAgeMinPed, fcAgeCOB, fcAgeLIN)
    VALUES (1, 'AGENTE UNO', '2', '100000000000000000000000000000000000000000000000000000000000',
    '100000000000000000000000000000000000000000000000000000000000', 1, 1, 0,
    '100000000000000000000000000000000000000000000000000000000000',
    '061160500321552111110000000000000000000000000000000000000000');
INSERT INTO EMISORES (fiEmiCodigo, fcEmiNom, fiEmiAgente) VALUES (1, 'TERMINAL 01', 1);
-- The agent's print texts: header lines 1-5 (positions 2-6) and footer (7).
INSERT INTO TextosImp (fcTex_p02, fcTex_p03, fcTex_p04, fcTex_p05, fcTex_p06, fcTex_p07, fcTxtDos, fiTxtUsu)
    VALUES ('DISTRIBUCIONES LA OFICINA SL', 'CALLE MAYOR 1', '28001 MADRID', 'CIF B00000000', 'TEL 910000000',
    'GRACIAS POR SU VISITA', '0', 1);
INSERT INTO Series (fiSerCentro, fcSerSimpli, fcSerie, fdSerConta, fdSerReci) VALUES (1, '1', 'A', 0, 0);
INSERT INTO SERIESPLUS (fiSerP_Ind, fcSePrie, fdSerPConta) VALUES (1, 'A', 0);
INSERT INTO Ivas (fiIvaCod, fdIva_p01, fdIva_p02, fcIvaFec) VALUES (1, 21, 5.2, '01/01/2024');
INSERT INTO Ivas (fiIvaCod, fdIva_p01, fdIva_p02, fcIvaFec) VALUES (2, 10, 1.4, '01/01/2024');
INSERT INTO ForPago (fiFopCodigo, fcFopNombre) VALUES (1, 'CONTADO');
-- Tax regimes; column 6 marks the one with equivalence surcharge.
INSERT INTO REGIMEN (fiRegCod, fcRegTex, fcReg_p06) VALUES (1, 'GENERAL', '0'), (2, 'RECARGO DE EQUIVALENCIA', '1');
-- Reasons of a client's situation: 1 new client, 0 still active, 2 deactivated, 3 any.
INSERT INTO MOTISITU (fiMtvCod, fcMtvNombre, fcMtvTipo) VALUES (1, 'NUEVA APERTURA', '1'), (2, 'CAMBIO DE DATOS', '0'),
    (3, 'CIERRE DEL LOCAL', '2'), (4, 'OTROS', '3');
INSERT INTO DIVISIONES (fiDivCod, fcInlNom) VALUES (1, 'ALIMENTACION');
INSERT INTO FAMILIAS (fiFamCod, fiFamDiv, fcFamNom, fcFamImg) VALUES (1, 1, 'BEBIDAS', '');
INSERT INTO FAMILIAS (fiFamCod, fiFamDiv, fcFamNom, fcFamImg) VALUES (2, 1, 'CONSERVAS', '');
INSERT INTO SUBFAMILIAS (fiSSubfCod, fiSFamCod, fcSFNom) VALUES (1, 1, 'REFRESCOS');
INSERT INTO SUBFAMILIAS (fiSSubfCod, fiSFamCod, fcSFNom) VALUES (1, 2, 'PESCADO');
INSERT INTO RUTAS (fiRutCod, fiRutOrd, fcRutNom) VALUES (1, 1, 'RUTA CENTRO');
INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig, fcCliNum,
    fcCliDom, fcCliCodPos, fcCliPob, fcCliProv, fiCliTar, fiCliEstab, fiCliTipo, fiCliFPag, fcCliTf1, fiCliTipFac, fcCliVarSW,
    fiCliRegimen, fcCliRieCero, fdCliRiesgo, fcCliSitu, fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier, fcDiasRep, fcDiasCie)
    VALUES (1, '      1001', 0, 'BAR LA ESQUINA SL', 'BAR LA ESQUINA', 'LUIS', 'B11111119', 'CL', '3', 'DEL SOL', '28002',
    'MADRID', 'MADRID', 1, 1, 1, 1, '911111111', 1, '000000000000000000000000000000', 1, '0', 3000, '1', '0900', '1400', '1700',
    '2100', '1234567', '');
INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig, fcCliNum,
    fcCliDom, fcCliCodPos, fcCliPob, fcCliProv, fiCliTar, fiCliEstab, fiCliTipo, fiCliFPag, fcCliTf1, fiCliTipFac, fcCliVarSW,
    fiCliRegimen, fcCliRieCero, fdCliRiesgo, fcCliSitu, fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier, fcDiasRep, fcDiasCie)
    VALUES (2, '      1002', 0, 'ULTRAMARINOS PEREZ SL', 'ULTRAMARINOS PEREZ', 'ANA', 'B22222228', 'AV', '10',
    'DE LA PAZ', '28003', 'MADRID', 'MADRID', 1, 2, 1, 1, '912222222', 1, '000000000000000000000000000000', 1, '0', 5000, '1',
    '0830', '1400', '1730', '2030', '1234567', '');
INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig, fcCliNum,
    fcCliDom, fcCliCodPos, fcCliPob, fcCliProv, fiCliTar, fiCliEstab, fiCliTipo, fiCliFPag, fcCliTf1, fiCliTipFac, fcCliVarSW,
    fiCliRegimen, fcCliRieCero, fdCliRiesgo, fcCliSitu, fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier, fcDiasRep, fcDiasCie)
    VALUES (3, '      1003', 0, 'CAFETERIA CENTRAL CB', 'CAFETERIA CENTRAL', 'JUAN', 'E33333337', 'PZ', '1',
    'MAYOR', '28004', 'MADRID', 'MADRID', 2, 1, 1, 1, '913333333', 1, '000000000000000000000000000000', 1, '0', 2000, '1',
    '0700', '1500', '', '', '1234567', '');
INSERT INTO ENTREGA (fcETSig, fiETDE, fcETDom, fcETNum, fcETCod, fcETPob, fcETPos, fcETPrv)
    VALUES ('CL', 0, 'DEL SOL', '3', '      1001', 'MADRID', '28002', 'MADRID');
INSERT INTO ENTREGA (fcETSig, fiETDE, fcETDom, fcETNum, fcETCod, fcETPob, fcETPos, fcETPrv)
    VALUES ('CL', 0, 'ALCALA', '45', '      1002', 'MADRID', '28014', 'MADRID');
INSERT INTO ENTREGA (fcETSig, fiETDE, fcETDom, fcETNum, fcETCod, fcETPob, fcETPos, fcETPrv)
    VALUES ('PZ', 0, 'MAYOR', '1', '      1003', 'MADRID', '28004', 'MADRID');
INSERT INTO ORDRUT (fiOrd_Ind, fiOrdRuta, fiOrdOrden, fcOrdCli, fiOrdDE, fcOrdTurno, fcOrdFreq, fcOrdDiaSem, fcOrdDias,
    fcOrdSwVis, fcOrdFecha, fiOrdAge) VALUES (1, 1, 1, '      1001', 0, 'M', 'S', '1', '1234567', '0000000', '', 1);
INSERT INTO ORDRUT (fiOrd_Ind, fiOrdRuta, fiOrdOrden, fcOrdCli, fiOrdDE, fcOrdTurno, fcOrdFreq, fcOrdDiaSem, fcOrdDias,
    fcOrdSwVis, fcOrdFecha, fiOrdAge) VALUES (2, 1, 2, '      1002', 0, 'M', 'S', '1', '1234567', '0000000', '', 1);
INSERT INTO ORDRUT (fiOrd_Ind, fiOrdRuta, fiOrdOrden, fcOrdCli, fiOrdDE, fcOrdTurno, fcOrdFreq, fcOrdDiaSem, fcOrdDias,
    fcOrdSwVis, fcOrdFecha, fiOrdAge) VALUES (3, 1, 3, '      1003', 0, 'T', 'S', '1', '1234567', '0000000', '', 1);
INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fiArtFam, fiArtSubf, fiArtDiv, fcArtTipArt,
    fiArtTiva, fdArtTar1, fdArtTar2, fdArtTar3, fdArtTar4, fdArtTar5, fdArtTar6, fdArtMult, fdArtUndCsm, fdArtUndCom,
    fdArtUndLog, fdArtUndAlm, fcArtDOS, fcArtGesUnd, fcArtMed, fiArtSituacion, fcArtVarios, fcArt_p95)
    VALUES (1, '         REF001', 1, 'REFRESCO COLA 33CL', 'COLA 33', 1, 1, 1, 'N', 1, 0.55, 0.50, 0.48, 0.45, 0.45, 0.45, 1, 1, 24,
    24, 1, '1', '0', 'UN', 1, '000000000000000000000000000000', '1');
INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fiArtFam, fiArtSubf, fiArtDiv, fcArtTipArt,
    fiArtTiva, fdArtTar1, fdArtTar2, fdArtTar3, fdArtTar4, fdArtTar5, fdArtTar6, fdArtMult, fdArtUndCsm, fdArtUndCom,
    fdArtUndLog, fdArtUndAlm, fcArtDOS, fcArtGesUnd, fcArtMed, fiArtSituacion, fcArtVarios)
    VALUES (2, '         REF002', 1, 'AGUA MINERAL 1,5L', 'AGUA 1,5', 1, 1, 1, 'N', 2, 0.35, 0.33, 0.30, 0.30, 0.30, 0.30, 1, 1, 6,
    6, 1, '1', '0', 'UN', 1, '000000000000000000000000000000');
INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fiArtFam, fiArtSubf, fiArtDiv, fcArtTipArt,
    fiArtTiva, fdArtTar1, fdArtTar2, fdArtTar3, fdArtTar4, fdArtTar5, fdArtTar6, fdArtMult, fdArtUndCsm, fdArtUndCom,
    fdArtUndLog, fdArtUndAlm, fcArtDOS, fcArtGesUnd, fcArtMed, fiArtSituacion, fcArtVarios)
    VALUES (3, '         CON001', 1, 'ATUN EN ACEITE PACK 3', 'ATUN P3', 2, 1, 1, 'N', 2, 2.95, 2.80, 2.70, 2.60, 2.60, 2.60, 1, 1,
    12, 12, 1, '1', '0', 'UN', 1, '000000000000000000000000000000');
-- Each article's tax split as the lines carry it: its type at 100 % in the first of five 8-character blocks.
UPDATE Articulos SET fcArtTipoIva = printf('%-40s', printf('%02d100000', fiArtTiva));
-- The offer: type 4 (discount), 10 % for tariff 1 (columns 19 and 29 as the app reads them).
INSERT INTO Ofertas (fiOfeOrd, fcOfeArt, fiOfePres, fcOfeCli, fcOfeFecha, fOfeDeFec, fOfeHaFec, fiOfeDE, fiOfeAge, fiOfe_p19,
    fdOfe_p29, fcOfeTipolo)
    VALUES (1, '         REF001', 1, '      1001', '1', '20240101', '20991231', 0, 1, 4, 10, '   ');
INSERT INTO Almacen (fiAlm_Ind, fcAlmCod, fiAlmPres, fcAlmDOS, fdAlmCan, fdAlmUni) VALUES (1, '         REF001', 1, '1', 240, 240);
INSERT INTO Almacen (fiAlm_Ind, fcAlmCod, fiAlmPres, fcAlmDOS, fdAlmCan, fdAlmUni) VALUES (2, '         REF002', 1, '1', 120, 120);
INSERT INTO Almacen (fiAlm_Ind, fcAlmCod, fiAlmPres, fcAlmDOS, fdAlmCan, fdAlmUni) VALUES (3, '         CON001', 1, '1', 36, 36);
INSERT INTO Cobros (fiCob_Ind, fcCobCod, fiCobEje, fcCobSer, fiCobCen, fiCobTer, fdCobNum, fcCobDocum, fiCobVto, fcCobDos,
    fiCobAgente, fcCobFea, fdCobCobrado, fdCobEfectivo, fcCobFeV, fcCobHora, fdCobTotal, fcCobTip)
    VALUES (1, '      1001', 2024, 'A', 1, 1, 15, 'Factura', 1, '1', 1, strftime('%d/%m/%Y', 'now', '-1 month'), 0, 0, strftime('%d/%m/%Y', 'now'), '10:00', 84.70, 'F');
INSERT INTO Cobros (fiCob_Ind, fcCobCod, fiCobEje, fcCobSer, fiCobCen, fiCobTer, fdCobNum, fcCobDocum, fiCobVto, fcCobDos,
    fiCobAgente, fcCobFea, fdCobCobrado, fdCobEfectivo, fcCobFeV, fcCobHora, fdCobTotal, fcCobTip)
    VALUES (2, '      1002', 2024, 'A', 1, 1, 16, 'Factura', 1, '1', 1, strftime('%d/%m/%Y', 'now', '-20 days'), 20, 20, strftime('%d/%m/%Y', 'now', '+10 days'), '11:30', 52.10, 'F');
-- What each client owes (the pending collections the app lists); 20 of invoice 16 were collected above.
INSERT INTO PCOB (fiPco_Ind, fcPcoCod, fiPcoEje, fcPcoSer, fiPcoCen, fiPcoTer, fdPcoNum, fcPcoDocum, fcPcoForm, fdPcoDocImp,
    fiPcoVto, fdPcoDeb, fdPcoHab, fcPcoFeV, fcPcoFea, fiPcoAge, fcPcoDOS, fcPcoTip, fiPcoDE)
    VALUES (1, '      1001', 2024, 'A', 1, 1, 15, 'Factura', 'CONTADO', 84.70, 1, 84.70, 0, strftime('%Y%m%d', 'now'),
    strftime('%Y%m%d', 'now', '-1 month'), 1, '1', 'F', 0),
    (2, '      1002', 2024, 'A', 1, 1, 16, 'Factura', 'CONTADO', 52.10, 1, 52.10, 0, strftime('%Y%m%d', 'now', '+10 days'),
    strftime('%Y%m%d', 'now', '-20 days'), 1, '1', 'F', 0);
INSERT INTO TrasCab (fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) VALUES (1, strftime('%d/%m/%Y', 'now'), 1, 1, '07:00');
INSERT INTO TrasLin (fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress, fcTralSiUnd, fdTralUndCan, fiTralMedi,
    fdTralMulti, fdTralUCom, fdTralULog, fdTralUAlm, fdTralUnd, fdTralCANCom, fdTralCan, fcTralPreparada)
    VALUES (1, 1, 1, '         REF001', 1, '0', 48, 1, 1, 24, 24, 1, 48, 2, 48, ' 0');
INSERT INTO TrasLin (fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress, fcTralSiUnd, fdTralUndCan, fiTralMedi,
    fdTralMulti, fdTralUCom, fdTralULog, fdTralUAlm, fdTralUnd, fdTralCANCom, fdTralCan, fcTralPreparada)
    VALUES (2, 1, 2, '         CON001', 1, '0', 24, 1, 1, 12, 12, 1, 24, 2, 24, ' 0');
INSERT INTO ESTCLI (fiEstCli_Ind, fcEstCli, fiEstDE, fcEstArt, fiEstPre, fcEstFecha, fiEstFam, fiEstSubf, fcEstDocum, fiEstLin,
    fiEstSubl, fdEstCan, fdEstPrec, fiEstUni, fdEstNeto, fiEstAge, fcEstDOS)
    VALUES (1, '      1001', 0, '         REF001', 1, strftime('%Y%m%d', 'now', '-1 month'), 1, 1, 'Factura', 1, 0, 48, 0.55, 1, 26.40, 1, '0');
INSERT INTO ESTCLI (fiEstCli_Ind, fcEstCli, fiEstDE, fcEstArt, fiEstPre, fcEstFecha, fiEstFam, fiEstSubf, fcEstDocum, fiEstLin,
    fiEstSubl, fdEstCan, fdEstPrec, fiEstUni, fdEstNeto, fiEstAge, fcEstDOS)
    VALUES (2, '      1001', 0, '         REF002', 1, strftime('%Y%m%d', 'now', '-1 month'), 1, 1, 'Factura', 2, 0, 6, 0, 1, 0, 1, '0');
INSERT INTO EEOportunidades (fiEEOpInd, fcEEOpTipo, fiEEOpID, fcEEOpCliente, fiEEOpDE, fcEEOpArticulo, fiEEOpPress,
    fiEEOpLotProm, fcEEOpAgru, fcEEOpDeFecha, fcEEOpHaFecha, flEEOpPermiteAnu, fcEEOpMatado, fcEEOpMess)
    VALUES (1, 'NT', 1, '      1001', 0, '', 0, 0, '', '01/01/2024', '31/12/2099', '1', '0', 'PAGO PENDIENTE DE LA FACTURA 15');
-- Client 1001's product sheet: the quantities taken of each article on the last two visits (yyyyMMdd).
INSERT INTO FichaCab (fcChacDia, fcChacCli, fiChacDE) VALUES (strftime('%Y%m%d', 'now', '-14 days'), '      1001', 0);
INSERT INTO FichaCab (fcChacDia, fcChacCli, fiChacDE) VALUES (strftime('%Y%m%d', 'now', '-7 days'), '      1001', 0);
INSERT INTO FICHAGRE (fiChag_Ind, fcChagCli, fiChagDE, fcChagDia, fiChagFam, fcChagTip, fcChagArt, fiChagPress, fdChagAC,
    fdChagACD, fcChagTipCad) VALUES (1, '      1001', 0, strftime('%Y%m%d', 'now', '-14 days'), 1, '0', '         REF001', 1, 24, 0, '0');
INSERT INTO FICHAGRE (fiChag_Ind, fcChagCli, fiChagDE, fcChagDia, fiChagFam, fcChagTip, fcChagArt, fiChagPress, fdChagAC,
    fdChagACD, fcChagTipCad) VALUES (2, '      1001', 0, strftime('%Y%m%d', 'now', '-7 days'), 1, '0', '         REF001', 1, 12, 0, '0');
INSERT INTO FICHAGRE (fiChag_Ind, fcChagCli, fiChagDE, fcChagDia, fiChagFam, fcChagTip, fcChagArt, fiChagPress, fdChagAC,
    fdChagACD, fcChagTipCad) VALUES (3, '      1001', 0, strftime('%Y%m%d', 'now', '-7 days'), 1, '0', '         REF002', 1, 6, 0, '0');
INSERT INTO EEOportunidades (fiEEOpInd, fcEEOpTipo, fiEEOpID, fcEEOpCliente, fiEEOpDE, fcEEOpArticulo, fiEEOpPress,
    fiEEOpLotProm, fcEEOpAgru, fcEEOpDeFecha, fcEEOpHaFecha, flEEOpPermiteAnu, fcEEOpMatado, fcEEOpMess)
    VALUES (2, 'OP', 2, '      1001', 0, '         REF002', 1, 0, '', '01/01/2024', '31/12/2099', '1', '0', 'OFRECER AGUA MINERAL');
-- The agent's sales objective for the month: 7250 of 10000 sold, 16 of 22 working days gone.
INSERT INTO OBJETIVOS (fiObj_Ind, fcObjTip, fiObjNivel, fcObjDes, fdObjObjetivo, fdObjActual, fdObjPor, fiObjDiasLab, fiObjDiasJob)
    VALUES (1, '1', 0, 'VENTAS DEL MES', 10000, 7250, 72.5, 22, 16);
-- A tele-sales order taken at the office for client 1002, to be served on the visit.
INSERT INTO PEDIMPCAB (fiPic_Ind, fcPicPed, fiPicEje, fcPicSerie, fiPicCentro, fiPicTermi, fdPicNumero, fcPicDos, fcPicTipoDoc,
    fcPicCliente, fiPicDE, fcPicFecha, fcPicNomFis, fcPicNomCom, fiPicTari, fcPicProv, fcPicTR, fcPicPV)
    VALUES (1, 'TV0007', CAST(strftime('%Y', 'now') AS INTEGER), 'T', 1, 9, 7, '0', 'V', '      1002', 0, strftime('%d/%m/%Y', 'now'),
    'ULTRAMARINOS PEREZ SL', 'ULTRAMARINOS PEREZ', 1, '', '0', '0');
INSERT INTO PEDIMPLIN (fiPil_Ind, fcPilPed, fiPilEje, fcPilSer, fiPilCen, fiPilTer, fdPilNum, fiPilLinea, fiPilSubLinea, fcPilArticulo,
    fiPilPress, fcPilDesc, fiPilDiv, fiPilFam, fiPilSf, fcPilTipArt, fdPilMulti, fdPilUCom, fdPilULog, fdPilUAlm, fiPilUnd, fdPilCan,
    fdPilPrecio, fcPilTeleventa, fcPilRecu)
    VALUES (1, 'TV0007', CAST(strftime('%Y', 'now') AS INTEGER), 'T', 1, 9, 7, 1, 0, '         REF002', 1, 'AGUA MINERAL 1,5L', 1, 1, 1,
    'N', 1, 6, 6, 1, 0, 12, 0.33, '1', 'R');
-- A daily expense (type 'G'); sign '2' is subtracted in the settlement.
INSERT INTO INCIDENCIAS (fiIncCod, fcIncNombre, fcIncSigno, fcIncTipo, fcIncAuto) VALUES (10, 'GASOIL', '2', 'G', '0');
