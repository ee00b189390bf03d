-- The office's data: one company and agent, series, three clients on route 1, articles with prices,
-- an offer and stock, pending collections, a reload to receive, consumption history and a notice.
-- Dates are relative to the day the file is built. Client codes are kept as the app compares them: left-padded to 10.
INSERT INTO GENERAL (fiGenCod, fcGenNomFiscal, fcGenNomComer, fiGenAge, fiGenEje, fiGenAlm, fcGenSelCli, fiGenDeciCan,
    fiGenDeciPre, fiGenDeciDto, fiGenDeciPV, fcGenPlus, fcGenVarios, fcGenVar2, fcGenRutero, fcGenManual, fcGenVisita,
    fcYaCli, fiYaDE)
    VALUES (1, 'DISTRIBUCIONES LA OFICINA SL', 'LA OFICINA', 1, CAST(strftime('%Y', 'now') AS INTEGER), 1, '1', 2, 2, 2, 2,
    '000000000000000000000000000000000000000000000000000000000000',
    '000000000000000000000000000000000000000000000000000000000000',
    '     0000000000000000000000000000000000000000000000000000000', '0', '0', '0', '', 0);
INSERT INTO GENERAL2 (fiGen2Cod, fcGen2Reserva) VALUES (1, '000000000000000000000000000000000000000000000000000000000000');
INSERT INTO EMPRESAS (fiEmpEmpresa, fiEmpDelegacion, fcEmpNomFis, fcEmpNomCom, fcEmpCif, fcEmpDir, fcEmpCodPos, fcEmpPob,
    fcEmpProv, fcEmpTelef, fcEmpEmail)
    VALUES (1, 0, 'DISTRIBUCIONES LA OFICINA SL', 'LA OFICINA', 'B00000000', 'CALLE MAYOR 1', '28001', 'MADRID', 'MADRID',
    '910000000', 'oficina@example.com');
INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fcAgeFAC, fiAgeImpresora, fiAgeCentro, fdAgeMinPed)
    VALUES (1, 'AGENTE UNO', '100000000000000000000000000000000000000000000000000000000000', 1, 1, 0);
INSERT INTO EMISORES (fiEmiCodigo, fcEmiNom, fiEmiAgente) VALUES (1, 'TERMINAL 01', 1);
INSERT INTO Series (fiSerCentro, fcSerSimpli, fcSerie, fdSerConta, fdSerReci) VALUES (1, '1', 'A', 0, 0);
INSERT INTO SERIESPLUS (fiSerP_Ind, fcSePrie, fdSerPConta) VALUES (1, 'A', 0);
INSERT INTO Ivas (fiIvaCod, fdIva_p01, fdIva_p02, fcIvaFec) VALUES (1, 21, 5.2, '01/01/2024');
INSERT INTO Ivas (fiIvaCod, fdIva_p01, fdIva_p02, fcIvaFec) VALUES (2, 10, 1.4, '01/01/2024');
INSERT INTO ForPago (fiFopCodigo, fcFopNombre) VALUES (1, 'CONTADO');
INSERT INTO DIVISIONES (fiDivCod, fcInlNom) VALUES (1, 'ALIMENTACION');
INSERT INTO FAMILIAS (fiFamCod, fiFamDiv, fcFamNom, fcFamImg) VALUES (1, 1, 'BEBIDAS', '');
INSERT INTO FAMILIAS (fiFamCod, fiFamDiv, fcFamNom, fcFamImg) VALUES (2, 1, 'CONSERVAS', '');
INSERT INTO SUBFAMILIAS (fiSSubfCod, fiSFamCod, fcSFNom) VALUES (1, 1, 'REFRESCOS');
INSERT INTO SUBFAMILIAS (fiSSubfCod, fiSFamCod, fcSFNom) VALUES (1, 2, 'PESCADO');
INSERT INTO RUTAS (fiRutCod, fiRutOrd, fcRutNom) VALUES (1, 1, 'RUTA CENTRO');
INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig, fcCliNum,
    fcCliDom, fcCliCodPos, fcCliPob, fcCliProv, fiCliTar, fiCliEstab, fiCliTipo, fiCliFPag, fcCliTf1, fiCliTipFac, fcCliVarSW,
    fiCliRegimen, fcCliRieCero, fdCliRiesgo, fcCliSitu, fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier, fcDiasRep, fcDiasCie)
    VALUES (1, '      1001', 0, 'BAR LA ESQUINA SL', 'BAR LA ESQUINA', 'LUIS', 'B11111111', 'CL', '3', 'DEL SOL', '28002',
    'MADRID', 'MADRID', 1, 1, 1, 1, '911111111', 1, '0000000000000000000000', 1, '0', 3000, '1', '09:00', '14:00', '17:00',
    '21:00', '1234567', '');
INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig, fcCliNum,
    fcCliDom, fcCliCodPos, fcCliPob, fcCliProv, fiCliTar, fiCliEstab, fiCliTipo, fiCliFPag, fcCliTf1, fiCliTipFac, fcCliVarSW,
    fiCliRegimen, fcCliRieCero, fdCliRiesgo, fcCliSitu, fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier, fcDiasRep, fcDiasCie)
    VALUES (2, '      1002', 0, 'ULTRAMARINOS PEREZ SL', 'ULTRAMARINOS PEREZ', 'ANA', 'B22222222', 'AV', '10',
    'DE LA PAZ', '28003', 'MADRID', 'MADRID', 1, 2, 1, 1, '912222222', 1, '0000000000000000000000', 1, '0', 5000, '1',
    '08:30', '14:00', '17:30', '20:30', '1234567', '');
INSERT INTO CLIENTES (fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig, fcCliNum,
    fcCliDom, fcCliCodPos, fcCliPob, fcCliProv, fiCliTar, fiCliEstab, fiCliTipo, fiCliFPag, fcCliTf1, fiCliTipFac, fcCliVarSW,
    fiCliRegimen, fcCliRieCero, fdCliRiesgo, fcCliSitu, fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier, fcDiasRep, fcDiasCie)
    VALUES (3, '      1003', 0, 'CAFETERIA CENTRAL CB', 'CAFETERIA CENTRAL', 'JUAN', 'E33333333', 'PZ', '1',
    'MAYOR', '28004', 'MADRID', 'MADRID', 2, 1, 1, 1, '913333333', 1, '0000000000000000000000', 1, '0', 2000, '1',
    '07:00', '15:00', '', '', '1234567', '');
INSERT INTO ENTREGA (fcETSig, fiETDE, fcETDom, fcETNum, fcETCod, fcETPob, fcETPos, fcETPrv)
    VALUES ('CL', 0, 'DEL SOL', '3', '      1001', 'MADRID', '28002', 'MADRID');
INSERT INTO ORDRUT (fiOrd_Ind, fiOrdRuta, fiOrdOrden, fcOrdCli, fiOrdDE, fcOrdTurno, fcOrdFreq, fcOrdDiaSem, fcOrdDias,
    fcOrdSwVis, fcOrdFecha, fiOrdAge) VALUES (1, 1, 1, '      1001', 0, 'M', 'S', '1', '1234567', '0000000', '', 1);
INSERT INTO ORDRUT (fiOrd_Ind, fiOrdRuta, fiOrdOrden, fcOrdCli, fiOrdDE, fcOrdTurno, fcOrdFreq, fcOrdDiaSem, fcOrdDias,
    fcOrdSwVis, fcOrdFecha, fiOrdAge) VALUES (2, 1, 2, '      1002', 0, 'M', 'S', '1', '1234567', '0000000', '', 1);
INSERT INTO ORDRUT (fiOrd_Ind, fiOrdRuta, fiOrdOrden, fcOrdCli, fiOrdDE, fcOrdTurno, fcOrdFreq, fcOrdDiaSem, fcOrdDias,
    fcOrdSwVis, fcOrdFecha, fiOrdAge) VALUES (3, 1, 3, '      1003', 0, 'T', 'S', '1', '1234567', '0000000', '', 1);
INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fiArtFam, fiArtSubf, fiArtDiv, fcArtTipArt,
    fiArtTiva, fdArtTar1, fdArtTar2, fdArtTar3, fdArtTar4, fdArtTar5, fdArtTar6, fdArtMult, fdArtUndCsm, fdArtUndCom,
    fdArtUndLog, fdArtUndAlm, fcArtDOS, fcArtGesUnd, fcArtMed, fiArtSituacion, fcArtVarios)
    VALUES (1, 'REF001', 1, 'REFRESCO COLA 33CL', 'COLA 33', 1, 1, 1, 'N', 1, 0.55, 0.50, 0.48, 0.45, 0.45, 0.45, 1, 1, 24,
    24, 1, '1', '0', 'UN', 0, '000000000000000000000000000000');
INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fiArtFam, fiArtSubf, fiArtDiv, fcArtTipArt,
    fiArtTiva, fdArtTar1, fdArtTar2, fdArtTar3, fdArtTar4, fdArtTar5, fdArtTar6, fdArtMult, fdArtUndCsm, fdArtUndCom,
    fdArtUndLog, fdArtUndAlm, fcArtDOS, fcArtGesUnd, fcArtMed, fiArtSituacion, fcArtVarios)
    VALUES (2, 'REF002', 1, 'AGUA MINERAL 1,5L', 'AGUA 1,5', 1, 1, 1, 'N', 2, 0.35, 0.33, 0.30, 0.30, 0.30, 0.30, 1, 1, 6,
    6, 1, '1', '0', 'UN', 0, '000000000000000000000000000000');
INSERT INTO Articulos (fiArt_Ind, fcArtCodigo, fiArtPrese, fcArtDes, fcArtRes, fiArtFam, fiArtSubf, fiArtDiv, fcArtTipArt,
    fiArtTiva, fdArtTar1, fdArtTar2, fdArtTar3, fdArtTar4, fdArtTar5, fdArtTar6, fdArtMult, fdArtUndCsm, fdArtUndCom,
    fdArtUndLog, fdArtUndAlm, fcArtDOS, fcArtGesUnd, fcArtMed, fiArtSituacion, fcArtVarios)
    VALUES (3, 'CON001', 1, 'ATUN EN ACEITE PACK 3', 'ATUN P3', 2, 1, 1, 'N', 2, 2.95, 2.80, 2.70, 2.60, 2.60, 2.60, 1, 1,
    12, 12, 1, '1', '0', 'UN', 0, '000000000000000000000000000000');
INSERT INTO Ofertas (fiOfeOrd, fcOfeArt, fiOfePres, fcOfeCli, fcOfeFecha, fOfeDeFec, fOfeHaFec, fiOfeDE, fiOfeAge)
    VALUES (1, 'REF001', 1, '      1001', '', '01/01/2024', '31/12/2099', 0, 1);
INSERT INTO Almacen (fiAlm_Ind, fcAlmCod, fiAlmPres, fcAlmDOS, fdAlmCan, fdAlmUni) VALUES (1, 'REF001', 1, '1', 240, 240);
INSERT INTO Almacen (fiAlm_Ind, fcAlmCod, fiAlmPres, fcAlmDOS, fdAlmCan, fdAlmUni) VALUES (2, 'REF002', 1, '1', 120, 120);
INSERT INTO Almacen (fiAlm_Ind, fcAlmCod, fiAlmPres, fcAlmDOS, fdAlmCan, fdAlmUni) VALUES (3, 'CON001', 1, '1', 36, 36);
INSERT INTO Cobros (fiCob_Ind, fcCobCod, fiCobEje, fcCobSer, fiCobCen, fiCobTer, fdCobNum, fcCobDocum, fiCobVto, fcCobDos,
    fiCobAgente, fcCobFea, fdCobCobrado, fdCobEfectivo, fcCobFeV, fcCobHora, fdCobTotal, fcCobTip)
    VALUES (1, '      1001', 2024, 'A', 1, 1, 15, 'Factura', 1, '1', 1, strftime('%d/%m/%Y', 'now', '-1 month'), 0, 0, strftime('%d/%m/%Y', 'now'), '10:00', 84.70, 'F');
INSERT INTO Cobros (fiCob_Ind, fcCobCod, fiCobEje, fcCobSer, fiCobCen, fiCobTer, fdCobNum, fcCobDocum, fiCobVto, fcCobDos,
    fiCobAgente, fcCobFea, fdCobCobrado, fdCobEfectivo, fcCobFeV, fcCobHora, fdCobTotal, fcCobTip)
    VALUES (2, '      1002', 2024, 'A', 1, 1, 16, 'Factura', 1, '1', 1, strftime('%d/%m/%Y', 'now', '-20 days'), 20, 20, strftime('%d/%m/%Y', 'now', '+10 days'), '11:30', 52.10, 'F');
INSERT INTO TrasCab (fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) VALUES (1, strftime('%d/%m/%Y', 'now'), 1, 1, '07:00');
INSERT INTO TrasLin (fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress, fcTralSiUnd, fdTralUndCan, fiTralMedi,
    fdTralMulti, fdTralUCom, fdTralULog, fdTralUAlm, fdTralUnd, fdTralCANCom, fdTralCan, fcTralPreparada)
    VALUES (1, 1, 1, 'REF001', 1, '0', 48, 1, 1, 24, 24, 1, 48, 2, 48, ' 0');
INSERT INTO TrasLin (fiTral_Ind, fiTralNum, fiTralLin, fcTralArti, fiTralPress, fcTralSiUnd, fdTralUndCan, fiTralMedi,
    fdTralMulti, fdTralUCom, fdTralULog, fdTralUAlm, fdTralUnd, fdTralCANCom, fdTralCan, fcTralPreparada)
    VALUES (2, 1, 2, 'CON001', 1, '0', 24, 1, 1, 12, 12, 1, 24, 2, 24, ' 0');
INSERT INTO ESTCLI (fiEstCli_Ind, fcEstCli, fiEstDE, fcEstArt, fiEstPre, fcEstFecha, fiEstFam, fiEstSubf, fcEstDocum, fiEstLin,
    fiEstSubl, fdEstCan, fdEstPrec, fiEstUni, fdEstNeto, fiEstAge, fcEstDOS)
    VALUES (1, '      1001', 0, 'REF001', 1, strftime('%Y%m%d', 'now', '-1 month'), 1, 1, 'Factura', 1, 0, 48, 0.55, 1, 26.40, 1, '1');
INSERT INTO ESTCLI (fiEstCli_Ind, fcEstCli, fiEstDE, fcEstArt, fiEstPre, fcEstFecha, fiEstFam, fiEstSubf, fcEstDocum, fiEstLin,
    fiEstSubl, fdEstCan, fdEstPrec, fiEstUni, fdEstNeto, fiEstAge, fcEstDOS)
    VALUES (2, '      1001', 0, 'REF002', 1, strftime('%Y%m%d', 'now', '-1 month'), 1, 1, 'Factura', 2, 0, 6, 0, 1, 0, 1, '1');
INSERT INTO EEOportunidades (fiEEOpInd, fcEEOpTipo, fiEEOpID, fcEEOpCliente, fiEEOpDE, fcEEOpArticulo, fiEEOpPress,
    fiEEOpLotProm, fcEEOpAgru, fcEEOpDeFecha, fcEEOpHaFecha, flEEOpPermiteAnu, fcEEOpMatado, fcEEOpMess)
    VALUES (1, 'NT', 1, '      1001', 0, '', 0, 0, '', '01/01/2024', '31/12/2099', '1', '0', 'PAGO PENDIENTE DE LA FACTURA 15');
